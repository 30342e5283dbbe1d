/*
 * Sends GET and POST requests through the shared OkHttp client, optionally signing them, and
 * delivers results to listeners on the main thread. JSON bodies flow into onReqSuccess, which
 * parses them with Gson into the caller's class and posts the callback through okHttpHandler on
 * the main looper. Failures flow into onReqFailed, which posts onFailed the same way. Signed
 * requests add the stored VIP token as an Authentication header and use a sorted key=value MD5
 * signature over query, random and timestamp for GET, or over query, JSON body and timestamp for
 * POST. Callers pass an id and a type that come back unchanged in every callback.
 */
package com.taldator.weike.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.luck.custom.toast.T;
import com.orhanobut.logger.Logger;
import com.taldator.weike.R;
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
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequest2 {

    private static final String TAG = "HttpRequest2";

    /**
     * Timeouts in milliseconds. The POST paths apply them per request through connTimeOut,
     * readTimeOut and writeTimeOut.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 30000;
    private static final int WRITE_TIMEOUT = 30000;

    /**
     * Main-looper handler shared by onReqSuccess, onReqFailed and the expired-session handling, so
     * listeners and UI work run on the main thread. It is created when the class loads.
     */
    private static Handler okHttpHandler = new Handler(Looper.getMainLooper());

    /**
     * id and type are echoed from the request. result is the object Gson built from the body using
     * the class given with the request.
     */
    public interface HttpRequestListener {
        void onSuccess(int id, int type, Object result);
        void onFailed(int id, int type, Exception e);
    }

    /**
     * Listeners of this type get the raw JSON text through the String overload. onReqSuccess never
     * calls their Object overload, though it must still be implemented.
     */
    public interface StringHttpRequestListener extends HttpRequestListener{
        void onSuccess(int id, int type, String result);
    }

    /**
     * Unlike the other request methods this one is an instance method. It fills type with 0.
     */
    public void get(String url, int id, Class<?> clazz, HttpRequestListener listener){
        get(url, id, 0, clazz, listener);
    }

    /**
     * Unsigned GET with no headers. Network failures reach onFailed on the main thread, while a
     * body not starting with '{' produces no callback.
     */
    public void get(String url, final int id, final int type, final Class<?> clazz, final HttpRequestListener listener){
        LogUtil.i(TAG, "http request url=" + url);
        LogUtil.i(TAG, "http request id=" + id);
        setTimeOut();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtil.e(TAG, e.getMessage());
                onReqFailed(id, type, e, listener);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                LogUtil.i(TAG, "http onResponse id:" + id);
                LogUtil.i(TAG, "http statusCode:" + response.code());
                String result = response.body().string();
                // Only the part before '?' is logged, so query values stay out of this line.
                LogUtil.i(TAG, "HttpRequest2 url----->" + url.split("[?]")[0] + " / response----->" + result);
                if(result.startsWith("{")) {
                    onReqSuccess(result, id, type, clazz, listener);
                }
            }
        });
    }

    /**
     * http get 请求自带签名
     * @param url
     * @param id
     * @param clazz
     * @param listener
     */
    public static void get2(String url, int id, Class<?> clazz, HttpRequestListener listener){
        // Fills type with -1.
        get2(url, id, -1, clazz, listener);
    }

    /**
     * http get 请求自带签名，不需要回调
     * @param url
     */
    public static void get2NoCallback(String url){
        // Both id and type are -1. With a null listener and a null class, the outcome reaches no
        // one, since onReqSuccess and onReqFailed check for a null listener before calling it.
        get2(url, -1, -1, null, null);
    }

    /**
     * http get 请求自带签名
     * @param url1
     * @param id
     * @param type
     * @param clazz
     * @param listener
     */
    public static void get2(String url1, final int id, final int type, final Class<?> clazz, final HttpRequestListener listener){
        // The application context supplies the token, the toast and the broadcast, so callers need
        // not pass a Context.
        final Context context = MyApplication.appContext;
        long time = System.currentTimeMillis();
        final String random = Utility.getRandom();

        final String url;
        String query;
        // The text after the first '?' is signed together with random and timestamp. Without a
        // '?', only random and timestamp are signed and a '?' starts the new query. A URL ending
        // in '?' has no element at index 1 and throws here, before any request.
        if(url1.contains("?")) {
            query = url1.split("[?]")[1];
            url = String.format("%s&timestamp=%d&random=%s&sign=%s", url1, time, random, getSign(random, time, query));
        }else{
            query = null;
            url = String.format("%s?timestamp=%d&random=%s&sign=%s", url1, time, random, getSign(random, time, query));
        }

        Logger.d("http get:id=%d,url=%s", id, url);
        setTimeOut();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .addHeader("Authentication", "Token " + Utility.getVIPToken(context))
                .url(url)
                .build()).enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                LogUtil.e(TAG, e.getMessage());
                onReqFailed(id, type, e, listener);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) {
                try {
                    String result = response.body().string();
                    LogUtil.e(TAG, "HttpRequest2 url----->" + url.split("[?]")[0] + " / response----->" + result);
                    // A body not starting with '{' is logged and gets no callback.
                    if(result.startsWith("{")) {
                        Logger.d("http onResponse id=%d,statusCode=%d,url=%s", id, response.code(), url);
                        Logger.json(result);
                        // A body containing either marker text is treated as an expired session.
                        // The listener is not called. The login token preference is cleared, a
                        // float flag is saved as false and a local logout broadcast is sent.
                        if (result.contains("token error") || result.contains("230001000")) {
                            okHttpHandler.post(new Runnable() { public void run() { // on the main thread: the OkHttp thread must return
                            T.showToast(context, "登录已过期，请重新登录");
                            Utility.setPreference(context, "user_login_token", "");
                            Utility.saveBooleanValue(context, "float_need_show_folat", false);
                            Intent intent = new Intent();
                            intent.setAction("cn.talderix.logout.success");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }});
                        } else {
                            onReqSuccess(result, id, type, clazz, listener);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures reading the body or thrown during the expired-session check are
                    // passed on as onFailed on the main thread.
                    onReqFailed(id, type, e, listener);
                }
            }
        });
    }

    /**
     * Unsigned GET that hands OkHttp's raw Response to the caller's Callback, with no body check
     * or main-thread switch.
     */
    public static void get(final @NonNull String url, Callback callback){
        LogUtil.i("url=" + url);
        setTimeOut();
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
        setTimeOut();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder()
                .get()
                .addHeader(headerKey, headerValue)
                .url(url)
                .build()).enqueue(callback);
    }

    /**
     * http post 请求自带签名
     * @param url
     * @param content 参数
     * @param id 请求定制id
     * @param clazz
     * @param listener 回调
     */
    public static void post2(String url, JsonObject content, int id, Class<?> clazz, HttpRequestListener listener){
        // Fills type with -1.
        post2(url, content, id, -1, clazz, listener);
    }

    /**
     * http post 请求自带签名，不需要回调
     * @param url
     * @param content
     */
    public static void post2NoCallback(String url, JsonObject content){
        // Both id and type are -1 and clazz is null, so post's onResponse skips onReqSuccess
        // entirely. Errors still go through onReqFailed, which ignores the null listener.
        post2(url, content, -1, -1,null, null);
    }

    /**
     * http post 请求自带签名
     * @param url
     * @param content
     * @param id
     * @param type
     * @param clazz
     * @param listener
     */
    public static void post2(String url, JsonObject content, int id, int type, Class<?> clazz, HttpRequestListener listener){
        // Puts the stored VIP token header on a new post-string builder, then signs and sends
        // through post.
        post(builder().addHeader("Authentication", "Token " + Utility.getVIPToken(MyApplication.appContext)), url, content, id, type, clazz, listener);
    }

    /**
     * Changes the caller's JsonObject in place. random is always added, and timestamp and sign are
     * added too when the URL has no query.
     */
    public static void post(@NonNull PostStringBuilder postStringBuilder, final String url1, final JsonObject content, final int id, final int type, final Class<?> clazz, final HttpRequestListener listener){
        long time = System.currentTimeMillis();
        final String random = Utility.getRandom();
        content.addProperty("random", random);

        final String url;
        // With a query, the signature covers query pairs, all body fields (random included) and
        // the timestamp. timestamp, sign and random are appended to the URL, and the body keeps
        // only random.
        if(url1.contains("?")){
            String query = url1.split("[?]")[1];
            url = String.format("%s&timestamp=%d&sign=%s&random=%s", url1, time, getSign(time, query, content.toString()), random);
        }else {
            // timestamp must be in the body before getSign so it is signed. sign is added
            // afterwards so it never covers itself.
            content.addProperty("timestamp", "" + time);
            content.addProperty("sign", getSign(time, null, content.toString()));
            url = url1;
        }

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Logger.d("http post:id=%d,url=%s", id, url);
        Logger.d("http post:params=%s", content.toString());

        // The per-request timeouts are set on the built request before execute. The StringCallback
        // here turns results into onReqSuccess and onReqFailed calls.
        postStringBuilder.mediaType(JSON)
                .content(content.toString())
                .url(url)
                .id(id)
                .build()
                .connTimeOut(CONNECT_TIMEOUT)
                .readTimeOut(READ_TIMEOUT)
                .writeTimeOut(WRITE_TIMEOUT)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.e(TAG, e.getMessage());
                        onReqFailed(id, type, e, listener);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A body starting with '<' is dropped without any callback. With no class
                        // given, a successful body gets no callback either.
                        if(response.startsWith("<")) return;
                        if(clazz != null){
                            Logger.d("http post:id=%d,url=%s", id, url);
                            Logger.json(response);
                            onReqSuccess(response, id, type, clazz, listener);
                        }
                    }
                });
    }

    public static void post(@NonNull PostStringBuilder postStringBuilder, String url, MediaType JSON, String content, int id, StringCallback callback){
        LogUtil.i(TAG, "http request url=" + url);
        LogUtil.i(TAG, "http request id=" + id);
        postStringBuilder.mediaType(JSON)
                .content(content)
                .url(url)
                .id(id)
                .build()
                .connTimeOut(CONNECT_TIMEOUT)
                .readTimeOut(READ_TIMEOUT)
                .writeTimeOut(WRITE_TIMEOUT)
                .execute(callback);
    }

    public static void post(@NonNull PostStringBuilder postStringBuilder, String url, Map<String, String> headers, MediaType JSON, String content, int id, StringCallback callback){
        LogUtil.i(TAG, "http request url=" + url);
        LogUtil.i(TAG, "http request id=" + id);
        postStringBuilder.headers(headers)
                .mediaType(JSON)
                .content(content)
                .url(url)
                .id(id)
                .build()
                .connTimeOut(CONNECT_TIMEOUT)
                .readTimeOut(READ_TIMEOUT)
                .writeTimeOut(WRITE_TIMEOUT)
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
     * The body is parsed on the calling thread before anything is posted. So a Gson failure, even
     * for a StringHttpRequestListener that never uses the parsed object, turns into onFailed
     * carrying the app's data-parsing error text instead of the original exception.
     */
    private static void onReqSuccess(final String result, final int id, final int type, final Class<?> clazz, final HttpRequestListener listener) {
        try {
            final Object gsonBean = new Gson().fromJson(result, clazz);
            okHttpHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        // The cast selects the String overload. Without it the call would bind at
                        // compile time to onSuccess(int, int, Object).
                        if(listener instanceof StringHttpRequestListener){
                            ((StringHttpRequestListener) listener).onSuccess(id, type, result);
                        }else
                            listener.onSuccess(id, type, gsonBean);
                    }
                }
            });
        }catch (Exception e){
            LogUtil.e(TAG, "HttpRequest2 response ----->" + e.getMessage());
            onReqFailed(id, type, new Exception(MyApplication.appContext.getString(R.string.data_parsing_errors)), listener);
        }
    }

    private static void onReqFailed(final int id, final int type, final Exception e, final HttpRequestListener listener) {
        // The post happens even when the listener is null, and the null check runs later on the
        // main thread.
        okHttpHandler.post(new Runnable() {
            @Override
            public void run() {
                if(listener != null)
                    listener.onFailed(id, type, e);
            }
        });
    }

    /**
     * 签名
     * @param random
     * @param time
     * @param query
     * @return
     */
    private static String getSign(String random, long time, String query) {
        String postStr;
        // GET signer: MD5 of a sorted key=value string plus the fixed key suffix, upper-cased.
        // With no query it covers only random and timestamp, in that order.
        if (TextUtils.isEmpty(query)) {
            // get请求且无参 按照random,time进行签名
            postStr = String.format("random=%s&timestamp=%d&key=your_sign_key", random, time);
            return Utility.getMd5(postStr).toUpperCase();
        } else {
            // Each '&' piece splits at '=': the key comes before the first '=', and the value lies
            // between the first and second '='. A piece without '=' gets an empty value, and a
            // repeated key keeps its last value.
            String[] ss = query.split("&");
            Map<String, String> map = new TreeMap<>();
            for (int i = 0; i < ss.length; i++) {
                map.put(ss[i].split("=")[0], ss[i].contains("=") ? ss[i].split("=", -1)[1] : "");
            }
            // Put after the query pairs, timestamp and random override any query parameter with
            // the same name.
            map.put("timestamp", "" + time);

            map.put("random", random);
            // TreeMap orders keys by String comparison, capitals first. Query "page=1&Size=5" with
            // time 42 and random z yields "Size=5&page=1&random=z&timestamp=42" before the key
            // suffix.
            StringBuffer sb = new StringBuffer();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey() + "=" + entry.getValue());
                sb.append("&");
            }
            // The substring removes the trailing '&' from the loop.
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
                // Top-level JSON fields are flattened using getString's text of each value. Body
                // {"id":"7"} after post adds random q and timestamp 5 signs
                // "id=7&random=q&timestamp=5" plus the key suffix.
                JSONObject jo = new JSONObject(content);

                Map<String, String> map = new TreeMap<>();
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
                // A body that does not parse as JSON falls through to the time-only signature at
                // the end.
                e.printStackTrace();
            }
        } else {
            String[] ss = query.split("&");
            Map<String, String> map = new TreeMap<>();
            for (int i = 0; i < ss.length; i++) {
                // Query pairs are entered first, so a body field with the same key replaces the
                // query value.
                map.put(ss[i].split("=")[0], ss[i].contains("=") ? ss[i].split("=", -1)[1] : "");
            }
            try {
                JSONObject jo = new JSONObject(content);

                Iterator<String> keys = jo.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, jo.getString(key));
                }
                // With a query, post puts no timestamp in the body, so this put is the only place
                // it enters the signature.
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

    private static void setTimeOut() {
        OkHttpUtils.getInstance()
                .getOkHttpClient()
                .newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
    }
}
