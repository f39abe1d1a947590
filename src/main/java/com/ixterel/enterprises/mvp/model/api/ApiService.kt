/*
 * Declares the server endpoints as Retrofit methods that each return an RxJava Observable of the
 * parsed response, and getInstance hands out an implementation built by Api.instance. Most calls
 * wrap their payload in BaseResult; login, refreshToken, getCurrentCompany and getAuthorityMenu
 * are parsed straight into their own type. Paths come in three kinds: fixed paths, server-supplied
 * paths spliced into "api{url}", and full button addresses passed through @Url.
 * @JvmSuppressWildcards keeps the generated Java signatures free of wildcards such as Map<String,
 * ? extends Object>, which Retrofit refuses in parameter types.
 */
package com.ixterel.enterprises.mvp.model.api

import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.CallCar
import com.ixterel.enterprises.mvp.model.entity.Company
import com.ixterel.enterprises.mvp.model.entity.Discharge
import com.ixterel.enterprises.mvp.model.entity.Fixed
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Inventory
import com.ixterel.enterprises.mvp.model.entity.LoginResult
import com.ixterel.enterprises.mvp.model.entity.MonitorList
import com.ixterel.enterprises.mvp.model.entity.MsgSource
import com.ixterel.enterprises.mvp.model.entity.NewSale
import com.ixterel.enterprises.mvp.model.entity.PhotoList
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.model.entity.Value
import com.ixterel.enterprises.mvp.model.entity.VersionInfo

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 接口定义. Every call carries the "baseURL" domain header, so RetrofitUrlManager sends it to the
 * saved server address. Paths the server supplies (menu and template urls) come without "/api":
 * the source and photo calls put it in front, the button calls get it from UrlHelper.
 */
@JvmSuppressWildcards
interface ApiService {

    /**
     * Each getInstance call asks Api.instance to create the implementation, and nothing here keeps
     * it, so a caller that wants one instance holds on to the result.
     */
    companion object {
        fun getInstance(): ApiService = Api.instance.create(ApiService::class.java)
    }

    // ---------------------------------------------------------------- 登录与用户

    /** The body is {u, id}; the Java caller passes a Map<String, String>, so the type stays open. */
    @Headers("Domain-Name: baseURL")
    @POST("api/auth/login")
    fun login(@Body body: Any): Observable<LoginResult>

    /**
     * Like login, the response is read straight into LoginResult rather than a BaseResult, so the
     * token fields sit at the top level of the JSON.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/auth/refresh")
    fun refreshToken(@Body body: Map<String, Any?>): Observable<LoginResult>

    /**
     * The raw JSON object comes back as a HashMap, with no BaseResult wrapper and no entity type,
     * so fields are picked out by key.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/sys-user/current-company")
    fun getCurrentCompany(): Observable<HashMap<String, Any>>

    /**
     * The body is the filter map, and the companies arrive as a BaseList inside BaseResult.data.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/sys-org/my/list")
    fun getCompanyList(@Body body: Map<String, Any?>): Observable<BaseResult<BaseList<Company>>>

    @Headers("Domain-Name: baseURL")
    @PUT("api/sys-user/switch-org/{id}")
    fun switchCompany(@Path("id") id: String?): Observable<BaseResult<Any>>

    /**
     * PUT with the user id in the path and the password fields in the body. data is typed Any?, so
     * a response with null data still parses.
     */
    @Headers("Domain-Name: baseURL")
    @PUT("api/sys-user/{userId}/password")
    fun forGetPwd(@Path("userId") userId: String, @Body body: Map<String, Any?>): Observable<BaseResult<Any?>>

    /**
     * Posted as a list query, and the versions come back as a BaseList, in the same shape as
     * getCompanyList.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/sys-app/list")
    fun getVersionInfo(@Body body: Map<String, Any?>): Observable<BaseResult<BaseList<VersionInfo>>>

    @Headers("Domain-Name: baseURL")
    @POST("api/msg-manage/registration")
    fun postRegistrationId(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    @Headers("Domain-Name: baseURL")
    @POST("api/msg-manage/my/msg")
    fun postMsgList(@Body body: Map<String, Any?>): Observable<BaseResult<MsgSource>>

    // ---------------------------------------------------------------- 菜单

    @Headers("Domain-Name: baseURL")
    @GET("api/sys-menu/app/tree")
    fun getAuthorityMenu(): Observable<List<AuthorityMenu>>

    /**
     * Sends a batch body and gets back the data as a HashMap, not a typed entity.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/sys-menu-user-define/batch")
    fun getBatchUpdate(@Body body: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>

    // ---------------------------------------------------------------- 模板

    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format/type/subs")
    fun getTemplate(@QueryMap params: Map<String, Any?>): Observable<BaseResult<Template>>

    /**
     * This overload adds the format id as a path segment to the QueryMap-only version, and a null
     * id fails the same way as in switchCompany.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format/type/subs/{id}")
    fun getTemplate(@Path("id") cgFormatResId: String?, @QueryMap params: Map<String, Any?>): Observable<BaseResult<Template>>

    /**
     * getTemplate, getTemplates, getTemplatess and getFilterTemplate all parse into
     * BaseResult<Template>. They differ only in the lookup key: format ids, weigh-sub id or filter
     * id.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format/ids/{formatIds}")
    fun getTemplates(@Path("formatIds") formatIds: String): Observable<BaseResult<Template>>

    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format/weigh-sub/{weighSubId}")
    fun getTemplatess(@Path("weighSubId") weighSubId: String): Observable<BaseResult<Template>>

    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format/filter/{id}")
    fun getFilterTemplate(@Path("id") cgFormatResId: String?): Observable<BaseResult<Template>>

    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format-form-sub-param/list/resource")
    fun getParticipate(@Query("resFormatSubId") id: String?): Observable<BaseResult<List<Access>>>

    /**
     * Calls the same endpoint with the same query as getParticipate. The two differ only in
     * declaring the list read-only or mutable on the Kotlin side, and Gson fills either with an
     * ArrayList.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format-form-sub-param/list/resource")
    fun getParticipate1(@Query("resFormatSubId") id: String?): Observable<BaseResult<MutableList<Access>>>

    /**
     * Reads the same kind of Access rows as getParticipate, but from the ginseng list, keyed by
     * formatSubId.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/optimus_prime/cg-format-form-sub-param/list/ginseng")
    fun getFieldParams(@Query("formatSubId") id: String?): Observable<BaseResult<List<Access>>>

    // ---------------------------------------------------------------- 数据来源（服务端下发的地址）

    @Headers("Domain-Name: baseURL")
    @GET("api{url}")
    fun getSourceGet(@Path(value = "url", encoded = true) url: String, @QueryMap map: Map<String, Any?>): Observable<BaseResult<Source>>

    /**
     * Like getSourceGet, but the map goes as the JSON body. encoded = true keeps the slashes of
     * the server path as they are. The path must start with "/" to join the prefix: url "/x/list"
     * gives "api/x/list", while "x/list" would give "apix/list".
     */
    @Headers("Domain-Name: baseURL")
    @POST("api{url}")
    fun getSourcePost(@Path(value = "url", encoded = true) url: String, @Body map: Map<String, Any?>): Observable<BaseResult<Source>>

    @Headers("Domain-Name: baseURL")
    @GET("api{url}")
    fun getSourceMapGet(@Path(value = "url", encoded = true) url: String, @QueryMap map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>

    /**
     * POST counterpart of getSourceMapGet, with the map sent as the JSON body.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api{url}")
    fun getSourceMapPost(@Path(value = "url", encoded = true) url: String, @Body map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>

    /**
     * Follows the same "api{url}" rule as the source calls, with the result parsed into PhotoList.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api{url}")
    fun getPhotoinfo(@Path(value = "url", encoded = true) url: String, @Body map: Map<String, Any?>?): Observable<BaseResult<PhotoList>>

    /**
     * Fixed quality-assay path looked up by source id; like getSourcess below, which uses a
     * weigh-sub id, it leaves data as a HashMap.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/quality/assay/source/{id}")
    fun getSources(@Path("id") id: String): Observable<BaseResult<HashMap<String, Any>>>

    @Headers("Domain-Name: baseURL")
    @GET("api/quality/assay/source/weigh-sub/{weighSubId}")
    fun getSourcess(@Path("weighSubId") weighSubId: String): Observable<BaseResult<HashMap<String, Any>>>

    // ---------------------------------------------------------------- 按钮（地址已含 /api）

    @Headers("Domain-Name: baseURL")
    @GET
    fun methodGet(@Url url: String, @QueryMap map: Map<String, Any?>?): Observable<BaseResult<HashMap<String, Any>>>

    @Headers("Domain-Name: baseURL")
    @POST
    fun methodPost(@Url url: String, @Body map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>

    /**
     * PUT counterpart of methodPost. All four button calls parse into the same BaseResult<HashMap>
     * shape.
     */
    @Headers("Domain-Name: baseURL")
    @PUT
    fun methodPut(@Url url: String, @Body map: Map<String, Any?>): Observable<BaseResult<HashMap<String, Any>>>

    /**
     * DELETE carries no body here, so any parameters have to be in the url already.
     */
    @Headers("Domain-Name: baseURL")
    @DELETE
    fun methodDelete(@Url url: String): Observable<BaseResult<HashMap<String, Any>>>

    // ---------------------------------------------------------------- 扫码、报表、监控

    @Headers("Domain-Name: baseURL")
    @POST("api/registry/tr-registry/qrc-code")
    fun getQrcCode(@Body body: Map<String, Any?>): Observable<BaseResult<String>>

    /**
     * The report template's rows come back as FormSub items.
     */
    @Headers("Domain-Name: baseURL")
    @GET("api/easy/report/tpl/{tplId}")
    fun getReportFormTemplate(@Path("tplId") tplId: String?): Observable<BaseResult<MutableList<FormSub>>>

    /**
     * data is a String?, so the search result arrives as text rather than an entity, and null data
     * is allowed.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/easy/report/search/{tplId}")
    fun getReportFormSource(@Path("tplId") tplId: String?, @Body body: Map<String, Any?>): Observable<BaseResult<String?>>

    @Headers("Domain-Name: baseURL")
    @POST("api/easy/report/combox")
    fun searchCombox(@Body body: Map<String, Any?>): Observable<BaseResult<MutableList<Value>>>

    @Headers("Domain-Name: baseURL")
    @GET("api/monitor/list")
    fun getMonitorList(): Observable<BaseResult<MonitorList>>

    @Headers("Domain-Name: baseURL")
    @POST("api/registry/tr-registry/ocr/save")
    fun postOcr(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    // ---------------------------------------------------------------- 批量确认

    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-sa-weigh/batch/list")
    fun getNewSalesList(@Body body: Map<String, Any?>): Observable<BaseResult<MutableList<NewSale>>>

    /**
     * The confirm-sa-weigh and confirm-pu-weigh groups mirror each other: a list call, confirm,
     * cancel and one more action.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-sa-weigh/batch/confirm")
    fun postNewSale(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-sa-weigh/batch/cancel")
    fun postCencle(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-sa-weigh/batch/empty")
    fun postEnmty(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    /**
     * Declares List where getNewSalesList declares MutableList; the same NewSale rows are parsed
     * either way.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-pu-weigh/batch/list")
    fun getPuConfirmList(@Body body: Map<String, Any?>): Observable<BaseResult<List<NewSale>>>

    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-pu-weigh/batch/confirm")
    fun postPuConfirm(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-pu-weigh/batch/cancel")
    fun postPuCencle(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    /**
     * Unlike postEnmty, which posts to batch/empty, this posts to batch/weigh.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/measure/confirm-pu-weigh/batch/weigh")
    fun postPuEnmty(@Body body: Map<String, Any?>): Observable<BaseResult<Any>>

    // ---------------------------------------------------------------- 要车、装卸车

    @Headers("Domain-Name: baseURL")
    @POST("api/dz/call-car/inventory")
    fun getInventory(@Body body: Map<String, Any?>): Observable<BaseResult<List<Inventory>>>

    /**
     * Returns the same Inventory result type as getInventory, but from the warehouse path.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/dz/call-car/warehouse")
    fun getWareHouse(@Body body: Map<String, Any?>): Observable<BaseResult<List<Inventory>>>

    @Headers("Domain-Name: baseURL")
    @POST("api/dz/call-car/list")
    fun getCallCarList(@Body body: Map<String, Any?>): Observable<BaseResult<List<CallCar>>>

    /**
     * data is Any?, so a save that returns no data still parses.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/dz/call-car/save")
    fun postCallCar(@Body body: Map<String, Any?>): Observable<BaseResult<Any?>>

    @Headers("Domain-Name: baseURL")
    @POST("api/dz/weigh/fixed/list")
    fun getFixedList(@Body body: Map<String, Any?>): Observable<BaseResult<List<Fixed>>>

    /**
     * Discharge is a typealias of Fixed, so Gson parses these rows exactly as it parses
     * getFixedList's.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/dz/weigh/discharge/list")
    fun getDisCar(@Body body: Map<String, Any?>): Observable<BaseResult<List<Discharge>>>

    /**
     * Declares a mutable list of the same Discharge rows, from the supplement path.
     */
    @Headers("Domain-Name: baseURL")
    @POST("api/dz/weigh/supplement/list")
    fun getSupplementCar(@Body body: Map<String, Any?>): Observable<BaseResult<MutableList<Discharge>>>
}
