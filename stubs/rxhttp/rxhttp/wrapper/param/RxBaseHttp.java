/* Stand-in for RxBaseHttp, the class RxHttp's annotation processor generates for the domain
 * Url.BASE_URL (RxHttp is not served here). */
package rxhttp.wrapper.param;

public final class RxBaseHttp extends BaseRxHttp<RxBaseHttp> {

    private RxBaseHttp(Param<?> param) {
        super(param);
    }

    public static RxBaseHttp get(String url) {
        return new RxBaseHttp(Param.create(Param.Method.GET, url));
    }

    public static RxBaseHttp postJson(String url) {
        return new RxBaseHttp(Param.create(Param.Method.POST_JSON, url));
    }

    public static RxBaseHttp postForm(String url) {
        return new RxBaseHttp(Param.create(Param.Method.POST_FORM, url));
    }
}
