/* Stand-in for RxHttp's Function callback (RxHttp is not served here): one value in, one value out,
 * as RxHttpPlugins.setOnParamAssembly takes it. */
package rxhttp.wrapper.callback;

public interface Function<T, R> {
    R apply(T t);
}
