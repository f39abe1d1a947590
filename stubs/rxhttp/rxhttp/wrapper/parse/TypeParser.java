/* Stand-in for RxHttp's TypeParser (RxHttp is not served here): a parser that knows its result type,
 * read from the type argument of its generic superclass (as in `object : BaseResponseParser<T>() {}`)
 * or handed to the constructor. */
package rxhttp.wrapper.parse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.exception.ParseException;

public abstract class TypeParser<T> implements Parser<T> {

    protected final Type[] types;

    protected TypeParser() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("Missing type parameter on " + getClass().getName());
        }
        types = ((ParameterizedType) superclass).getActualTypeArguments();
    }

    protected TypeParser(Type... types) {
        this.types = types;
    }

    /** Reads the body and converts it to {@code type} with the converter set in RxHttpPlugins. */
    protected <R> R convert(Response response, Type type) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new ParseException(String.valueOf(response.code()), "ResponseBody is null", response);
        }
        return RxHttpPlugins.getConverter().convert(body, type, true);
    }
}
