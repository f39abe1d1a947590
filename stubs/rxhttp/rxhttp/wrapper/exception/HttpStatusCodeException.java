/* Stand-in for RxHttp's HttpStatusCodeException (RxHttp is not served here): thrown by await() when
 * the server answers with a status outside 200..299. It carries the status code and the body text
 * (for example the server's 401 reply), so callers can tell a lost session from other failures. */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public final class HttpStatusCodeException extends IOException {

    private final int statusCode;
    private final String requestUrl;
    private final String result;

    public HttpStatusCodeException(Response response, String result) {
        super(response.code() + " " + response.message());
        this.statusCode = response.code();
        this.requestUrl = response.request().url().toString();
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    /** The response body as text ("" when there was none). */
    public String getResult() {
        return result;
    }
}
