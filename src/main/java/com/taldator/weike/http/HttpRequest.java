/*
 * Sends HTTP GET and POST requests through the shared OkHttp client from OkHttpUtils, and signs
 * the get2, post2 and first post requests. Signing takes the current time in milliseconds and a
 * value from Utility.getRandom. It sorts the query and JSON fields by key in a TreeMap, joins them
 * as key=value pairs with '&', appends a fixed key suffix and upper-cases the MD5 from
 * Utility.getMd5. GET signatures always travel in the URL. POST signatures go in the URL when it
 * already has a query, otherwise in the JSON body. Results arrive on OkHttp's callback threads,
 * through HttpRequestListener or the caller's callback.
 */
package com.taldator.weike.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.luck.custom.toast.T;
import com.orhanobut.logger.Logger;
import com.taldator.weike.http.okhttp.OkHttpUtils;
import com.taldator.weike.http.okhttp.builder.PostStringBuilder;
import com.taldator.weike.http.okhttp.callback.StringCallback;
import com.taldator.weike.log.LogUtil;
import com.taldator.weike.scene.MyApplication;
import com.taldator.weike.util.Utility;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequest {

    private static final String TAG = "HttpRequest";

    /**
     * Receives results from get(url, id, listener) and get2. Calls come on OkHttp's callback
     * thread rather than the main thread, and id is the caller's value passed back unchanged.
     */
    public interface HttpRequestListener {

        void onSuccess(int id, String result);

        void onFailed(int id, Exception e);
    }

    /**
     * Unsigned GET with no headers. The listener may be null, in which case the response is only
     * logged.
     */
    public static void get(final String url, final int id, final HttpRequestListener listener){
        LogUtil.i(TAG, "http request url=" + url);
        LogUtil.i(TAG, "http request id=" + id);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtil.e(TAG, e.getMessage());
                if(listener != null)
                    listener.onFailed(id, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                LogUtil.i(TAG, "http onResponse id:" + id);
                LogUtil.i(TAG, "http statusCode:" + response.code());
                // The whole body is read into memory once here, since an OkHttp response body can
                // be consumed only a single time.
                String result = response.body().string();
                LogUtil.i(TAG, "http response:" + result);
                // Only a body starting with '{' counts as success, whatever the HTTP status code.
                // Any other text goes to onFailed as the message of a new IOException.
                if(result.startsWith("{")) {
                    if (listener != null)
                        listener.onSuccess(id, result);
                } else if (listener != null) {
                    listener.onFailed(id, new IOException(result));
                }
            }
        });
    }

    /**
     * Signed GET: appends timestamp, random and sign to the URL and sends the stored VIP token in
     * an Authentication header.
     */
    public static void get2(final Context context, final String url1, final int id, final HttpRequestListener listener){
        long time = System.currentTimeMillis();
        final String random = Utility.getRandom();

        final String url;
        String query;
        // The text after the first '?' and before any second '?' is signed. A URL ending in '?'
        // leaves no element at index 1 and throws before any request is sent. With no '?', only
        // random and timestamp are signed, and a '?' is added to start the new query.
        if(url1.contains("?")) {
            query = url1.split("[?]")[1];
            url = String.format("%s&timestamp=%d&random=%s&sign=%s", url1, time, random, getSign(random, time, query));
        }else{
            query = null;
            url = String.format("%s?timestamp=%d&random=%s&sign=%s", url1, time, random, getSign(random, time, query));
        }

        Logger.d("http get:id=%d,url=%s", id, url);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .addHeader("Authentication", "Token " + Utility.getVIPToken(context))
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtil.e(TAG, e.getMessage());
                if(listener != null)
                    listener.onFailed(id, e);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    String result = response.body().string();
                    Logger.d("http onResponse id=%d,statusCode=%d,url=%s", id, response.code(), url);
                    Logger.json(result);
                    // Unlike get, a body not starting with '{' produces no callback at all.
                    if(result.startsWith("{")) {
                        // A body containing either marker text anywhere is handled as an expired
                        // session. The listener is not called. Instead the login token preference
                        // is cleared, a float flag is saved as false and a local logout broadcast
                        // is sent.
                        if (result.contains("token error") || result.contains("230001000")) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { // on the main thread: the OkHttp thread must return
                            T.showToast(context, "登录已过期，请重新登录");
                            Utility.setPreference(context, "user_login_token", "");
                            Utility.saveBooleanValue(context, "float_need_show_folat", false);
                            Intent intent = new Intent();
                            intent.setAction("cn.talderix.logout.success");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }});
                        } else {
                            if (listener != null)
                                listener.onSuccess(id, result);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions raised here, including any thrown by the listener, are only
                    // printed, and no callback follows.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unsigned GET that hands OkHttp's raw Response to the caller's Callback, with no body check.
     */
    public static void get(final @NonNull String url, Callback callback){
        LogUtil.i("url=" + url);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .url(url)
                .build()).enqueue(callback);
    }

    /**
     * Same as the raw get, with one caller-chosen header added.
     */
    public static void get(final @NonNull String url, final @NonNull String headerKey, @NonNull String headerValue, Callback callback){
        LogUtil.i("url=" + url);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .addHeader(headerKey, headerValue)
                .url(url)
                .build()).enqueue(callback);
    }

    /**
     * post请求
     * @param url
     * @param content 参数
     * @param id 请求定制id
     * @param callback 回调
     */
    public static void post2(String url, final JsonObject content, final int id, StringCallback callback){
        // Puts the stored VIP token header on a new post-string builder, then signs and sends
        // through the JsonObject post.
        post(builder().addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)), url, content, id, callback);
    }

    /**
     * Changes the caller's JsonObject in place. random is always added, and timestamp and sign are
     * added too when the URL has no query, so the object matches the body that is sent.
     */
    public static void post(@NonNull PostStringBuilder postStringBuilder, final String url, final JsonObject content, final int id, StringCallback callback){
        long time = System.currentTimeMillis();
        final String random = Utility.getRandom();
        content.addProperty("random", random);
        String url2;
        // With a query, the signature covers the query pairs, every body field (random included)
        // and the timestamp. timestamp, sign and random are then appended to the URL, while the
        // body keeps only random.
        if(url.contains("?")){
            String query = url.split("[?]")[1];
            url2 = String.format("%s&timestamp=%d&sign=%s&random=%s", url, time, getSign(time, query, content.toString()), random);
        }else {
            // timestamp has to be in the body before getSign runs so it becomes part of the signed
            // JSON. sign is added only after getSign returns, so the signature never covers
            // itself.
            content.addProperty("timestamp", "" + time);
            content.addProperty("sign", getSign(time, null, content.toString()));
            url2 = url;
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Logger.i("http post:id=%d,url=%s", id, url2);
        Logger.i("http content:%s", content.toString());
        // The body is sent as the JSON text of content, and the id is passed through to the
        // caller's StringCallback.
        postStringBuilder.mediaType(JSON)
                .content(content.toString())
                .url(url2)
                .id(id)
                .build()
                .execute(callback);
    }

    /**
     * Unsigned POST of an already prepared string with the given media type.
     */
    public static void post(@NonNull PostStringBuilder postStringBuilder, String url, MediaType JSON, String content, int id, StringCallback callback){
        LogUtil.i(TAG, "http request url=" + url);
        LogUtil.i(TAG, "http request id=" + id);
        postStringBuilder.mediaType(JSON)
                .content(content)
                .url(url)
                .id(id)
                .build()
                .execute(callback);
    }

    /**
     * Like the unsigned string POST, but also sets the given header map on the builder before the
     * media type.
     */
    public static void post(@NonNull PostStringBuilder postStringBuilder, String url, Map<String, String> headers, MediaType JSON, String content, int id, StringCallback callback){
        LogUtil.i(TAG, "http request url=" + url);
        LogUtil.i(TAG, "http request id=" + id);
        postStringBuilder.headers(headers)
                .mediaType(JSON)
                .content(content)
                .url(url)
                .id(id)
                .build()
                .execute(callback);
    }

    @NonNull
    public static PostStringBuilder addHeader(@NonNull PostStringBuilder postStringBuilder, String key, String value) {
        return postStringBuilder.addHeader(key, value);
    }

    public static PostStringBuilder builder(){
        return OkHttpUtils.postString();
    }

    /**
     * 签名
     * @param random
     * @param time
     * @param query
     * @return
     */
    private static String getSign(String random, long time, String query) {
        // GET signer: MD5 of a sorted key=value string plus the fixed key suffix, returned
        // upper-cased. With no query, it covers only random and timestamp, in that fixed order.
        String postStr;
        if (TextUtils.isEmpty(query)) {
            // get请求且无参 按照random,time进行签名
            postStr = String.format("random=%s&timestamp=%d&key=your_sign_key", random, time);
            return Utility.getMd5(postStr).toUpperCase();
        } else {
            // Each '&' piece becomes one map entry. The key is the text before the first '='. The
            // value is the text between the first and second '=', so "x=a=b" gives "a". A piece
            // with no '=' gets an empty value, and a repeated key keeps its last value.
            String[] ss = query.split("&");
            Map<String, String> map = new TreeMap<>();
            for (int i = 0; i < ss.length; i++) {
                map.put(ss[i].split("=")[0], ss[i].contains("=") ? ss[i].split("=", -1)[1] : "");
            }
            // timestamp and random are put after the query pairs, so they replace any query
            // parameter with the same name.
            map.put("timestamp", "" + time);

            map.put("random", random);
            // TreeMap iterates keys in String order, with capitals before lowercase. Query
            // "b=2&a=1" with time 1000 and random r yields "a=1&b=2&random=r&timestamp=1000".
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey() + "=" + entry.getValue());
                sb.append("&");
            }
            // The substring drops the trailing '&' left by the loop before the key suffix is
            // appended.
            postStr = String.format("%s&key=your_sign_key", sb.substring(0, sb.length() - 1));
            return Utility.getMd5(postStr).toUpperCase();
        }

    }

    /**
     * 签名
     * @param time
     * @param query
     * @return
     */
    private static String getSign(long time, String query, String content) {
        String postStr;
        if (TextUtils.isEmpty(query)) {
            // post请求无参或仅json参数 按照json参数与timestamp进行签名
            try {
                // The JSON body is flattened one level: each top-level key maps to getString's
                // text of its value. For {"name":"x"} after post adds random r and timestamp 1000,
                // the signed string is "name=x&random=r&timestamp=1000" plus the key suffix.
                JSONObject jo = new JSONObject(content);

                Map<String, String> map = new TreeMap<>();
                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jo.getString(key));
                }
                // In the no-query case the body already holds the same timestamp, so this put
                // rewrites the same value.
                map.put("timestamp", "" + time);
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    sb.append(entry.getKey() + "=" + entry.getValue());
                    sb.append("&");
                }
                postStr = String.format("%s&key=your_sign_key", sb.substring(0, sb.length() - 1));
                return Utility.getMd5(postStr).toUpperCase();
            } catch (Exception e) {
                // If the body fails to parse as JSON, execution falls through to the time-only
                // signature at the end.
                e.printStackTrace();
            }
        } else {
            String[] ss = query.split("&");
            Map<String, String> map = new TreeMap<>();
            for (int i = 0; i < ss.length; i++) {
                // Query pairs go in before the JSON fields, so a body field with the same key
                // replaces the query value.
                map.put(ss[i].split("=")[0], ss[i].contains("=") ? ss[i].split("=", -1)[1] : "");
            }
            try {
                JSONObject jo = new JSONObject(content);

                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jo.getString(key));
                }
                map.put("timestamp", "" + time);
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    sb.append(entry.getKey() + "=" + entry.getValue());
                    sb.append("&");
                }
                postStr = String.format("%s&key=your_sign_key", sb.substring(0, sb.length() - 1));
                return Utility.getMd5(postStr).toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // post请求无参或非json参数 按照time进行签名
        postStr = String.format("timestamp=%d&key=your_sign_key", time);
        return Utility.getMd5(postStr).toUpperCase();
    }
}
