/*
 * Builds request paths and chooses which ApiService call to make from an HTTP method string. parse
 * gives every path a single leading slash, and each factory method compares the method string
 * against its all-lower and all-upper spellings only. A mixed-case or null method therefore falls
 * to the last branch. For id lists, the ids are joined with commas onto the path.
 */
package com.ixterel.enterprises.mvp.ui.helper;

import com.ixterel.enterprises.mvp.model.api.ApiService;
import com.ixterel.enterprises.mvp.model.entity.BaseResult;
import com.ixterel.enterprises.mvp.model.entity.PhotoList;
import com.ixterel.enterprises.mvp.model.entity.Source;
import io.reactivex.Observable;
import okhttp3.HttpUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据请求地址拼装
 * Java, so that Kotlin callers may pass maps with or without nullable keys and values and read the
 * results as either.
 */
@SuppressWarnings("unchecked")
public final class UrlHelper {
    /**
     * Has only static members, so the class is never instantiated.
     */
    private UrlHelper() {
    }

    /**
     * Null or empty gives "", "a/b" becomes "/a/b", and "/a" is returned unchanged. Whitespace is
     * not trimmed.
     */
    public static String parse(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        } else if (url.charAt(0) != '/') {
            return "/" + url;
        } else {
            return url;
        }
    }

    /**
     * Appends "api" straight after the base text, so a base ending in '/' with interface "x" gives
     * base + "api/x". A null base gives "".
     */
    public static String jointApi(HttpUrl httpUrl, String interfaceUrl) {
        if (httpUrl == null) {
            return "";
        }
        return httpUrl.toString() + "api" + parse(interfaceUrl);
    }

    /**
     * 获得事件流
     */
    public static Observable<BaseResult<Source>> getSourceObservable(String method, String url, Map<String, Object> map) {
        String api = parse(url);
        // Any method other than "get" or "GET", including null, goes to the POST variant.
        if ("get".equals(method) || "GET".equals(method)) {
            return ApiService.Companion.getInstance().getSourceGet(api, map);
        } else {
            return ApiService.Companion.getInstance().getSourcePost(api, map);
        }
    }

    /**
     * 获得事件流
     */
    public static Observable<BaseResult<HashMap<String, Object>>> getSourceMapObservable(String method, String url, Map<String, Object> map) {
        String api = parse(url);
        if ("get".equals(method) || "GET".equals(method)) {
            return ApiService.Companion.getInstance().getSourceMapGet(api, map);
        } else {
            return ApiService.Companion.getInstance().getSourceMapPost(api, map);
        }
    }

    /**
     * 获得事件流
     */
    public static Observable<BaseResult<HashMap<String, Object>>> getBtnObservable(String method, String baseUrl, Map<String, Object> map) {
        // Adds the "/api" prefix here, so "user" becomes "/api/user". The source helpers above do
        // not add it.
        String url = "/api" + parse(baseUrl);
        // The POST, PUT and plain GET branches send this body, which is an empty map when none is
        // given.
        Map<String, Object> body = map == null ? new HashMap<>() : map;
        if ("DELETE".equals(method) || "delete".equals(method)) {
            // Appends ids from the list under "ids". For ids [1, 2], "/api/x/" grows to
            // "/api/x/1,2," and the substring drops the trailing comma. With an empty list, the
            // substring instead drops the added slash, leaving "/api/x".
            String ids = url + "/";
            for (Object it : (List<Object>) map.get("ids")) {
                ids += it + ",";
            }
            ids = ids.substring(0, ids.length() - 1);
            return ApiService.Companion.getInstance().methodDelete(ids);
        } else if ("POST".equals(method) || "post".equals(method)) {
            return ApiService.Companion.getInstance().methodPost(url, body);
        } else if ("GET".equals(method) || "get".equals(method)) {
            // A path ending in '/' takes ids in the same way: "/api/x/" with [5] becomes
            // "/api/x/5". The map itself is passed along as well.
            if (url.endsWith("/")) {
                String ids = url;
                for (Object it : (List<Object>) map.get("ids")) {
                    ids += it + ",";
                }
                ids = ids.substring(0, ids.length() - 1);
                return ApiService.Companion.getInstance().methodGet(ids, map);
            } else {
                return ApiService.Companion.getInstance().methodGet(url, body);
            }
        } else {
            // Every other method string, including null or mixed case, is sent as PUT.
            return ApiService.Companion.getInstance().methodPut(url, body);
        }
    }

    public static Observable<BaseResult<PhotoList>> getPhotoinfoObservable(String method, String url, Map<String, Object> map) {
        String api = parse(url);
        Map<String, Object> body = map == null ? new HashMap<>() : map;
        if ("get".equals(method) || "GET".equals(method)) {
            // Same id joining as getBtnObservable, but on the path without the "/api" prefix.
            if (api.endsWith("/")) {
                String ids = api;
                for (Object it : (List<Object>) map.get("ids")) {
                    ids += it + ",";
                }
                ids = ids.substring(0, ids.length() - 1);
                return ApiService.Companion.getInstance().getPhotoinfo(ids, map);
            } else {
                return ApiService.Companion.getInstance().getPhotoinfo(api, body);
            }
        } else {
            // Non-GET methods make the same getPhotoinfo call with the body, so the method only
            // decides whether ids are appended.
            return ApiService.Companion.getInstance().getPhotoinfo(api, body);
        }
    }

}
