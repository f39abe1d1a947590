/* Stand-in for RxHttp's RxHttpPlugins (RxHttp is not served here): the OkHttpClient every request
 * goes over, the converter the parsers use, the debug switch and the hook that assembles each
 * request's Param (common headers) before it is sent. */
package rxhttp;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rxhttp.wrapper.callback.Function;
import rxhttp.wrapper.callback.IConverter;
import rxhttp.wrapper.param.Param;
import rxhttp.wrapper.utils.GsonUtil;

public final class RxHttpPlugins {

    /** Used until setConverter is called: plain Gson both ways. */
    private static final IConverter GSON_CONVERTER = new IConverter() {
        @Override
        public <T> T convert(ResponseBody body, Type type, boolean needDecodeResult) throws IOException {
            return GsonUtil.fromJson(body.string(), type);
        }

        @Override
        public <T> RequestBody convert(T value) {
            return RequestBody.create(GsonUtil.toJson(value), MediaType.get("application/json; charset=utf-8"));
        }
    };

    private static final RxHttpPlugins plugins = new RxHttpPlugins();

    private OkHttpClient okClient;
    private IConverter converter = GSON_CONVERTER;
    private boolean debug;
    private Function<? super Param<?>, ? extends Param<?>> onParamAssembly;

    private RxHttpPlugins() {
    }

    public static RxHttpPlugins init(OkHttpClient okHttpClient) {
        plugins.okClient = okHttpClient;
        return plugins;
    }

    public RxHttpPlugins setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public RxHttpPlugins setConverter(IConverter converter) {
        this.converter = converter;
        return this;
    }

    public RxHttpPlugins setOnParamAssembly(Function<? super Param<?>, ? extends Param<?>> onParamAssembly) {
        this.onParamAssembly = onParamAssembly;
        return this;
    }

    /** The client given to init, or a default one when init was never called. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (plugins.okClient == null) {
            plugins.okClient = new OkHttpClient();
        }
        return plugins.okClient;
    }

    public static IConverter getConverter() {
        return plugins.converter;
    }

    /** Runs the assembly hook on a request's Param; without a hook the Param is returned as is. */
    public static Param<?> onParamAssembly(Param<?> param) {
        Function<? super Param<?>, ? extends Param<?>> hook = plugins.onParamAssembly;
        return hook == null ? param : hook.apply(param);
    }

    /** Logs a line under the tag "RxHttp" when setDebug(true) was called. */
    public static void log(String message) {
        if (plugins.debug) {
            Log.d("RxHttp", message);
        }
    }
}
