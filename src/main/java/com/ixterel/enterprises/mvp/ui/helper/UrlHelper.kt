package com.ixterel.enterprises.mvp.ui.helper

import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.PhotoList
import com.ixterel.enterprises.mvp.model.entity.Source
import io.reactivex.Observable
import okhttp3.HttpUrl

/**
 * 数据请求地址拼装
 */
object UrlHelper {
    /**
     * Guarantees a leading '/' so the result can be appended to a base. Null or empty gives "",
     * and a path already starting with '/' is kept unchanged.
     */
    fun parse(url: String?): String {
        return if (url.isNullOrEmpty()) {
            ""
        } else if (url!![0] != '/') {
            "/$url"
        } else {
            url
        }
    }

    /**
     * Relies on the base URL string ending in '/'. For example, base + "user/list" becomes base +
     * "api/user/list". A null base gives "".
     */
    fun jointApi(httpUrl: HttpUrl?, interfaceUrl: String?): String {
        if (httpUrl == null) {
            return ""
        }
        return httpUrl.toString() + "api" + parse(interfaceUrl)
    }

    /**
     * 获得事件流
     */
    fun getSourceObservable(method: String?, url: String?, map: HashMap<String, Any>): Observable<BaseResult<Source>> {
        val api = parse(url)
        // Only "get" or "GET" selects GET. Any other method, including null or "Get", goes out as
        // POST.
        return if (method == "get" || method == "GET") {
            ApiService.getInstance().getSourceGet(api, map)
        } else {
            ApiService.getInstance().getSourcePost(api, map)
        }
    }

    /**
     * 获得事件流
     */
    fun getSourceMapObservable(method: String?, url: String?, map: HashMap<String, Any>): Observable<BaseResult<HashMap<String, Any>>> {
        val api = parse(url)
        return if (method == "get" || method == "GET") {
            ApiService.getInstance().getSourceMapGet(api, map)
        } else {
            ApiService.getInstance().getSourceMapPost(api, map)
        }
    }

    /**
     * 获得事件流
     */
    fun getBtnObservable(method: String?, baseUrl: String?, map: HashMap<String, Any>?): Observable<BaseResult<HashMap<String, Any>>> {
        // Unlike the getSource* methods, this path is prefixed with "/api".
        val url = "/api" + parse(baseUrl)
        when (method) {
            "DELETE", "delete" -> {
                var ids = "$url/"
                (map?.get("ids") as MutableList<String>).forEach {
                    ids += "$it,"
                }
                ids = ids.take(ids.length - 1)
                return ApiService.getInstance().methodDelete(ids)
            }
            "POST", "post" -> {
                return ApiService.getInstance().methodPost(url, map ?: hashMapOf())
            }
            "GET", "get" -> {
                // In this branch a null map or a missing "ids" entry makes the cast throw.
                if (url.endsWith("/")) {
                    var ids = url
                    (map?.get("ids") as MutableList<String>).forEach {
                        ids += "$it,"
                    }
                    ids.take(ids.length - 1)
                    return ApiService.getInstance().methodGet(url, map)
                } else {
                    return ApiService.getInstance().methodGet(url, map ?: hashMapOf())
                }
            }
            else -> {
                // Any method not matched above, including null, is sent as PUT.
                return ApiService.getInstance().methodPut(url, map ?: hashMapOf())
            }
        }
    }

    fun getPhotoinfoObservable(method: String?, url: String?, map: HashMap<String, Any>?): Observable<BaseResult<PhotoList>> {
        val api = parse(url)
        return if (method == "get" || method == "GET") {
            // A path ending in '/' requires map to hold an "ids" list, or the cast throws.
            if (api.endsWith("/")) {
                var ids = api
                (map?.get("ids") as MutableList<String>).forEach {
                    ids += "$it,"
                }
                ids.take(ids.length - 1)
                ApiService.getInstance().getPhotoinfo(api, map)
            } else {
                ApiService.getInstance().getPhotoinfo(api, map ?: hashMapOf())
            }
        } else {
            ApiService.getInstance().getPhotoinfo(api, map ?: hashMapOf())
        }
    }

}
