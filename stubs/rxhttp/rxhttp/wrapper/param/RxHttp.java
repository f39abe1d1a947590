/* Stand-in for the RxHttp class that RxHttp's annotation processor generates (RxHttp is not served
 * here): requests on the default domain, Url.BASE_URL. */
package rxhttp.wrapper.param;

public final class RxHttp extends BaseRxHttp<RxHttp> {

    private RxHttp(Param<?> param) {
        super(param);
    }

    public static RxHttp get(String url) {
        return new RxHttp(Param.create(Param.Method.GET, url));
    }
}
