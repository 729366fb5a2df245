/*
 * Sends one JSON POST or GET through the application's Volley queue and reports the outcome to a
 * JsonResponseListener, with an optional file cache in front. Each call first builds a cache file
 * name from the cache name and an MD5 of URL plus body; an unexpired cached body is delivered at
 * once without any request. Otherwise a request is queued whose parseNetworkResponse decrypts
 * bodies that are not plain JSON, saves bodies whose "result" is "success" and hands the text to
 * onResponse, while failures reach onErrorResponse. Both of these forward to the listener and
 * remove the request from JsonRequestProxyHolder.
 */
package com.hk1949.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.hk1949.baselib.dataparse.HKJsonUtil;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.utils.AesUtil;
import com.hk1949.gdp.utils.AppVersionUtil;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.MD5;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestProxy implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Initial socket timeout in milliseconds for the retry policy; it is read when post or get
     * builds the request, so set it before calling them.
     */
    private int timeout = 10000;//延时时长，这里设置为10秒
    private String mUrl = "";
    /**
     * Holds only the most recently built request; cancel and the holder removal in onResponse and
     * onErrorResponse act on this one.
     */
    private JsonRequest<String> jsonRequest;

    JsonResponseListener mJsonResponseListener;
    /**
     * Stays null with the URL-only constructor, which turns all file caching off whatever setCache
     * says.
     */
    CacheUtil mCacheUtil;

    public JsonRequestProxy(String url) {
        mUrl = url;
    }

    /**
     * Deletes this cache name's files under the app files directory and logs how many were
     * removed; does nothing when there is no CacheUtil.
     */
    public void clearCache() {
        if (mCacheUtil != null) {
            int count = mCacheUtil.clearTypeCacheFolder(mCacheUtil.getContext().getFilesDir(), cache_name);
            Logger.e("清除缓存文件 " + count + " 个");
        }
    }

    public void setJsonResponseListener(JsonResponseListener jsonResponseListener) {
        this.mJsonResponseListener = jsonResponseListener;
    }

    boolean canCache = false;
    /**
     * Maximum age handed to CacheUtil.readObject on each lookup; cache_name prefixes every file
     * name, so clearCache can remove one group at a time.
     */
    long cache_time = -1;

    String cache_name = "";

    public void setCacheName(String s) {
        cache_name = s;
    }

    public void setCacheTime(long milliseconds) {
        cache_time = milliseconds;
    }

    public JsonRequestProxy(Context context, String url) {
        this(url);
        mCacheUtil = CacheUtil.getInstance(context);
    }

    public void setCache(boolean canCache) {
        this.canCache = canCache;
    }

    public String getURL() {
        return mUrl;
    }

    public void setURL(String url) {
        mUrl = url;
    }

    public void setTimeout(int time) {
        timeout = time;
    }

    /**
     * Each convenience overload serializes its argument to a JSON string and calls post with no
     * tag; post() sends the empty object "{}".
     */
    public void post(String json) {
        post(null, json);
    }

    public void post(JSONObject object) {
        post(null, object.toString());
    }

    public void post(Map<String, String> o) {
        post(null, new JSONObject(o).toString());
    }

    public void post() {
        post(null, new JSONObject().toString());
    }

    public void post(Object requestTag, String json) {
        // A null or empty body returns before logging or caching, and no listener method runs, so
        // a caller waiting on onResult gets no callback.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Logger.e(JsonRequestProxy.class.getSimpleName(), mUrl);
        Logger.e(JsonRequestProxy.class.getSimpleName(), json);
        // Example: cache name "news", URL U and body {} give "news_" plus the MD5 of U followed by
        // "_{}", so the same URL and body always hit the same file. The name is final so that
        // parseNetworkResponse can save to it.
        final String origin_file_name = cache_name + "_" + MD5.encodeByMD5(getURL() + "_" + json);

        if (mCacheUtil != null && canCache) {
            JsonBean cache = (JsonBean) mCacheUtil.readObject(origin_file_name, cache_time);
            if (cache != null) {
                Logger.e("缓存 未过期 返回");
                // On a hit the listener gets onResponseLocal, then onResult, synchronously on the
                // calling thread before post returns; no request is built, so jsonRequest keeps
                // its previous value.
                if (mJsonResponseListener != null) {
                    mJsonResponseListener.onResponseLocal(cache.getJson());
                    mJsonResponseListener.onResult(cache.getJson());
                    Logger.e(getClass().getSimpleName(), "cache" + cache.getJson());

                }
                return;
            } else {
                Logger.e("缓存 过期或不存在 重新网络请求");
            }
        }
        // This proxy is both the success and the error listener, so Volley delivers into
        // onResponse and onErrorResponse below.
        jsonRequest = new JsonRequest<String>(Request.Method.POST, mUrl, json, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("devicetype", "android");
                headers.put("version", AppVersionUtil.getAppVersionName(BaseApplication.getInstance())+"");
                // Extra headers go in last, so one added under a default's name, such as
                // "version", replaces the default.
                for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
                    headers.put(e.getKey(), e.getValue());
                }
                return headers;
            }

            // Volley calls this on a worker thread; the body is decoded with the charset from the
            // response headers, or UTF-8 when none is given.
            @Override
            protected Response parseNetworkResponse(NetworkResponse networkResponse) {
                // 非明文JSON时按加密数据解密
                if (!HKJsonUtil.isValidateJsonData(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"))) {
                    try {
                        String jsonString =
                                AesUtil.decrypt(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8")));
                        // Parsing the decrypted text rejects anything that is not JSON and turns
                        // it into a ParseError for onErrorResponse.
                        new JSONObject(jsonString);
                        if (mCacheUtil != null && canCache) {
                            // With caching on, getString throws when "result" is absent and the
                            // catch below returns a ParseError; only a body whose "result" is
                            // "success" is saved.
                            if ("success".equals(new JSONObject(jsonString).getString("result"))) {
                                JsonBean bean = new JsonBean(jsonString);
                                mCacheUtil.saveObject(bean, origin_file_name);
                            }
                        }
                        // parseCacheHeaders builds Volley's own HTTP cache entry from the server
                        // headers, which is separate from the CacheUtil files.
                        return Response.success(jsonString,
                                HttpHeaderParser.parseCacheHeaders(networkResponse));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return Response.error(new ParseError(networkResponse));
                    } catch (JSONException je) {
                        je.printStackTrace();
                        return Response.error(new ParseError(networkResponse));
                    }
                }

                try {
                    String jsonString =
                            new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                    if (mCacheUtil != null && canCache) {
                        if ("success".equals(new JSONObject(jsonString).getString("result"))) {
                            JsonBean bean = new JsonBean(jsonString);
                            mCacheUtil.saveObject(bean, origin_file_name);
                        }
                    }

                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(networkResponse));

                } catch (UnsupportedEncodingException | JSONException e) {
                    // Here the exception becomes the ParseError's cause, while the decrypt branch
                    // wraps the NetworkResponse instead; onErrorResponse maps these two to
                    // different messages.
                    return Response.error(new ParseError(e));
                }
            }
        };

        // Zero retries and zero backoff: each request is tried once, and a timeout goes straight
        // to onErrorResponse.
        RetryPolicy policy = new DefaultRetryPolicy(timeout, 0,
                0.0f);
        jsonRequest.setRetryPolicy(policy);
        if (requestTag != null) {
            // A tag lets the caller cancel matching requests through the queue's cancelAll.
            jsonRequest.setTag(requestTag);
        }
        BaseApplication.getInstance().getRequestQueue().add(jsonRequest);
        // Registered with the holder here and removed again in onResponse or onErrorResponse.
        JsonRequestProxyHolder.getInstance().put(jsonRequest);
    }


    public void get(String json) {
        get(null, json);
    }

    public void get(JSONObject object) {
        get(null, object.toString());
    }

    public void get(Map<String, String> o) {
        get(null, new JSONObject(o).toString());
    }

    public void get() {
        get(null, new JSONObject().toString());
    }

    /**
     * Same flow as post(Object, String) with the GET method: identical cache key, cache lookup,
     * headers, decryption and retry policy.
     */
    public void get(Object requestTag, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        Logger.e(JsonRequestProxy.class.getSimpleName(), mUrl);
        Logger.e(JsonRequestProxy.class.getSimpleName(), json);
        final String origin_file_name = cache_name + "_" + MD5.encodeByMD5(getURL() + "_" + json);
        if (mCacheUtil != null && canCache) {
            JsonBean cache = (JsonBean) mCacheUtil.readObject(origin_file_name, cache_time);
            if (cache != null) {
                Logger.e("缓存 未过期 返回");
                if (mJsonResponseListener != null) {
                    mJsonResponseListener.onResponseLocal(cache.getJson());
                    mJsonResponseListener.onResult(cache.getJson());
                    Logger.e(getClass().getSimpleName(), "cache" + cache.getJson());

                }
                return;
            } else {
                Logger.e("缓存 过期或不存在 重新网络请求");
            }
        }
        jsonRequest = new JsonRequest<String>(Request.Method.GET, mUrl, json, this, this) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("devicetype", "android");
                headers.put("version", AppVersionUtil.getAppVersionName(BaseApplication.getInstance()) + "");
                for (Map.Entry<String, String> e : extraHeaders.entrySet()) {
                    headers.put(e.getKey(), e.getValue());
                }
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {


                // 非明文JSON时按加密数据解密
                if (!HKJsonUtil.isValidateJsonData(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"))) {
                    try {
                        String jsonString =
                                AesUtil.decrypt(new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8")));
                        new JSONObject(jsonString);
                        if (mCacheUtil != null && canCache) {
                            if ("success".equals(new JSONObject(jsonString).getString("result"))) {
                                JsonBean bean = new JsonBean(jsonString);
                                mCacheUtil.saveObject(bean, origin_file_name);
                            }
                        }
                        return Response.success(jsonString,
                                HttpHeaderParser.parseCacheHeaders(networkResponse));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return Response.error(new ParseError(networkResponse));
                    } catch (JSONException je) {
                        je.printStackTrace();
                        return Response.error(new ParseError(networkResponse));
                    }
                }
                try {
                    String jsonString =
                            new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    // Like post, this plain-text path caches only bodies whose "result" is
                    // "success".
                    if (mCacheUtil != null && canCache) {
                        // optString gives an empty string when "result" is absent, so such a body
                        // is still returned but is not saved.
                        if ("success".equals(new JSONObject(jsonString).optString("result"))) {
                            JsonBean bean = new JsonBean(jsonString);
                            mCacheUtil.saveObject(bean, origin_file_name);
                        }
                    }
                    return Response.success(jsonString,
                            HttpHeaderParser.parseCacheHeaders(networkResponse));
                } catch (UnsupportedEncodingException | JSONException e) {
                    return Response.error(new ParseError(e));
                }

            }
        };

        RetryPolicy policy = new DefaultRetryPolicy(timeout, 0,
                0.0f);
        jsonRequest.setRetryPolicy(policy);
        if (requestTag != null) {
            jsonRequest.setTag(requestTag);
        }
        BaseApplication.getInstance().getRequestQueue().add(jsonRequest);
        JsonRequestProxyHolder.getInstance().put(jsonRequest);
    }


    /**
     * Cancels only the latest request; Volley then delivers neither onResponse nor onErrorResponse
     * for it.
     */
    public void cancel() {
        if (jsonRequest != null) {
            jsonRequest.cancel();
        }
    }

    /**
     * Volley runs this on the main thread; onResponseSuccess comes before onResult, and the holder
     * entry is removed even when no listener is set.
     */
    @Override
    public void onResponse(String jsonStr) {
        if (mJsonResponseListener != null) {
            mJsonResponseListener.onResponseSuccess(jsonStr);
            mJsonResponseListener.onResult(jsonStr);
        }
        JsonRequestProxyHolder.getInstance().remove(jsonRequest);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.e(getClass().getSimpleName() + "_ERROR", volleyError.getMessage() + ";" + volleyError.getCause() + ";" + volleyError.toString() + ";" + mUrl);
        if (mJsonResponseListener != null) {
            // The exact match works for a TimeoutError with no message, whose toString is just the
            // class name.
            if ("com.android.volley.TimeoutError".equals(volleyError.toString().trim())) {
                mJsonResponseListener.onResponseError("请求超时,请稍后再试!");
            } else if (null == volleyError.getCause()) {
                // A null cause covers, for example, the ParseError built from a NetworkResponse in
                // the decrypt branch.
                mJsonResponseListener.onResponseError("网络状况不好,请稍后再试!");
            } else if (volleyError.getCause() instanceof ConnectException ||
                    volleyError.getCause() instanceof UnknownHostException) {
                // Reached for ConnectException or UnknownHostException; both are IOExceptions, so
                // this test must come before the IOException one below.
                mJsonResponseListener.onResponseError("网络状况不好,请稍后再试!");
            } else if (volleyError.getCause() instanceof IOException) {
                mJsonResponseListener.onResponseError("网络异常,请稍后再试!");
            } else {
                // Any other cause, such as the JSONException inside a ParseError from the
                // plain-text path, shows the error's own message.
                mJsonResponseListener.onResponseError("" + volleyError.getMessage());
            }
        }
        JsonRequestProxyHolder.getInstance().remove(jsonRequest);
    }


    /**
     * Stored for getHeaders of every later request from this proxy; adding the same key again
     * overwrites the value.
     */
    public void addHeader(String key, String value) {
        extraHeaders.put(key, value);
    }

    private Map<String, String> extraHeaders = new HashMap<>();

    /**
     * Callback order: a network success gives onResponseSuccess then onResult, a cache hit gives
     * onResponseLocal then onResult, and a failure gives only onResponseError, without onResult.
     */
    public interface JsonResponseListener {
        void onResponseError(String error);

        void onResponseSuccess(String jsonStr);

        void onResponseLocal(String jsonStr);

        void onResult(String json);
    }


}
