/* Stand-in for RxHttp's parser type (RxHttp is not served here): turns an OkHttp response into T. */
package rxhttp.wrapper.parse;

import java.io.IOException;

import okhttp3.Response;

public interface Parser<T> {
    T onParse(Response response) throws IOException;
}
