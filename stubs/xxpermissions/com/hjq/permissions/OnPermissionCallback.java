/* Stand-in for XXPermissions' OnPermissionCallback (XXPermissions is not served here). Java, so
 * that the app may override with List, MutableList or MutableList?. */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** @param all whether every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never whether the user chose not to be asked again */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
