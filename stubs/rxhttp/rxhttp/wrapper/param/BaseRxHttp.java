/* Stand-in for the request builder that RxHttp's annotation processor generates (RxHttp is not
 * served here): the chain the app calls (add, addAll, addHeader, addPart, setAssemblyEnabled) and
 * the blocking call that the Kotlin extensions in package rxhttp (toParser(..).await()) run on
 * Dispatchers.IO. A relative url is joined to the domain Url.BASE_URL, read when the request is
 * built; a full http(s) url is used as it is. */
package rxhttp.wrapper.param;

import android.content.Context;
import android.net.Uri;

import com.ixterel.enterprises.mvp.model.entity.Url;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.parse.Parser;

public abstract class BaseRxHttp<R extends BaseRxHttp<R>> {

    private final Param<?> param;

    BaseRxHttp(Param<?> param) {
        this.param = param;
    }

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R add(String key, Object value) {
        param.add(key, value);
        return self();
    }

    public R addAll(Map<String, ?> map) {
        param.addAll(map);
        return self();
    }

    public R addHeader(String key, String value) {
        param.addHeader(key, value);
        return self();
    }

    public R addPart(Context context, String key, Uri uri) {
        param.addPart(context, key, uri);
        return self();
    }

    public R setAssemblyEnabled(boolean enabled) {
        param.setAssemblyEnabled(enabled);
        return self();
    }

    static String joinUrl(String domain, String url) {
        if (url.regionMatches(true, 0, "http://", 0, 7) || url.regionMatches(true, 0, "https://", 0, 8)) {
            return url;
        }
        int end = domain.length();
        while (end > 0 && domain.charAt(end - 1) == '/') {
            end--;
        }
        int start = 0;
        while (start < url.length() && url.charAt(start) == '/') {
            start++;
        }
        return domain.substring(0, end) + "/" + url.substring(start);
    }

    /** Joins the url to the domain, runs the param assembly hook unless it was disabled, and
     * builds the call over RxHttpPlugins' OkHttpClient. */
    public Call newCall() throws IOException {
        param.setUrl(joinUrl(Url.BASE_URL, param.getUrl()));
        Param<?> assembled = param.isAssemblyEnabled() ? RxHttpPlugins.onParamAssembly(param) : param;
        Request request = assembled.buildRequest();
        RxHttpPlugins.log(request.method() + " " + request.url());
        return RxHttpPlugins.getOkHttpClient().newCall(request);
    }

    /** Runs the call on the calling thread and hands the response, whatever its status, to the
     * parser: the parser decides what a status outside 200..299 means (the app's parsers throw
     * ParseException with the status). */
    public static <T> T execute(Call call, Parser<T> parser) throws IOException {
        try (Response response = call.execute()) {
            RxHttpPlugins.log(response.code() + " " + response.request().url());
            return parser.onParse(response);
        }
    }
}
