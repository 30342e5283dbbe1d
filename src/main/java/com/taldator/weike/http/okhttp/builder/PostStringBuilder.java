/*
 * Gathers URL, headers, body text, media type and id, and build() turns them into an OkHttp POST
 * wrapped in a RequestCall. Headers keep insertion order in a LinkedHashMap, and a repeated key
 * replaces the earlier value, so each name is sent once. url() must be called before build(), as
 * Request.Builder takes no null URL.
 */
package com.taldator.weike.http.okhttp.builder;

import com.taldator.weike.http.okhttp.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds a POST whose body is the given string. Without mediaType the body is sent as plain text.
 */
public class PostStringBuilder {

    /**
     * The charset parameter makes OkHttp encode the string body as UTF-8.
     */
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private String mUrl;
    private String mContent;
    private MediaType mMediaType;
    /**
     * Defaults to 0 when id() is never called.
     */
    private int mId;

    public PostStringBuilder addHeader(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    /**
     * A null map is ignored; its entries are merged in, replacing values under the same keys.
     */
    public PostStringBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        mMediaType = mediaType;
        return this;
    }

    public PostStringBuilder content(String content) {
        mContent = content;
        return this;
    }

    public PostStringBuilder url(String url) {
        mUrl = url;
        return this;
    }

    public PostStringBuilder id(int id) {
        mId = id;
        return this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder().url(mUrl);
        for (Map.Entry<String, String> header : mHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        MediaType mediaType = mMediaType != null ? mMediaType : MEDIA_TYPE_PLAIN;
        // A null content is sent as an empty body, so the request is always a POST.
        builder.post(RequestBody.create(mediaType, mContent != null ? mContent : ""));
        return new RequestCall(builder.build(), mId);
    }
}
