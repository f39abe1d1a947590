/* Stand-in for Luban's OnCompressListener (Luban is not served here). Java, so the app may override
 * onError with Throwable or Throwable?. */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
