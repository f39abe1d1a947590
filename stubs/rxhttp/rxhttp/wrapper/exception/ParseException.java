/* Stand-in for RxHttp's ParseException (RxHttp is not served here): a reply that could not be turned
 * into the wanted result, with the server's code and message. */
package rxhttp.wrapper.exception;

import java.io.IOException;

import okhttp3.Response;

public class ParseException extends IOException {

    private final String errorCode;
    private final transient Response response;

    public ParseException(String code, String message, Response response) {
        super(message);
        this.errorCode = code;
        this.response = response;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public Response getResponse() {
        return response;
    }
}
