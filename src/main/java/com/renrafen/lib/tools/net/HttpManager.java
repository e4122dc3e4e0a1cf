/*
 * One lazily created HttpManager holds a base OkHttpClient. getSyncString adds the parameters to
 * the URL and derives a per-request client from that base, with any positive timeouts from the
 * parameters applied. It can also point the request at the server named in a system property, then
 * runs the call on the calling thread. Every failure comes back as null, never as an exception.
 */
package com.renrafen.lib.tools.net;

import android.content.Context;

import com.renrafen.lib.tools.net.params.HttpRequestParamsImplWithConfig;
import com.renrafen.lib.tools.net.params.IHttpRequestParams;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET requests through one shared OkHttp client. When the system property weatherdata.server is
 * set (for example http://127.0.0.1:8089), every request goes to that server with the path and
 * query of the URL unchanged.
 */
public class HttpManager {

    public static final String SERVER_PROPERTY = "weatherdata.server";

    /**
     * volatile is what makes the double-checked locking in getInstance hand out a fully built
     * instance.
     */
    private static volatile HttpManager mInstance;

    private final OkHttpClient mClient = new OkHttpClient();

    public static HttpManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (HttpManager.class) {
                if (mInstance == null) {
                    mInstance = new HttpManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The response body, or null when the URL is bad, the request fails or the status is not 2xx.
     */
    public String getSyncString(Context context, String url, IHttpRequestParams params) {
        // HttpUrl.parse returns null for anything that is not a well-formed http or https URL.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        OkHttpClient.Builder clientBuilder = mClient.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.getParams().entrySet()) {
                // Added after any query already in the URL, with OkHttp encoding each key and
                // value.
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        if (params instanceof HttpRequestParamsImplWithConfig) {
            HttpRequestParamsImplWithConfig config = (HttpRequestParamsImplWithConfig) params;
            // Only positive values override the base client's timeouts, so 0 or a negative value
            // keeps its default.
            if (config.getConnectTimeout() > 0) {
                clientBuilder.connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS);
            }
            if (config.getWriteTimeout() > 0) {
                clientBuilder.writeTimeout(config.getWriteTimeout(), TimeUnit.MILLISECONDS);
            }
            if (config.getReadTimeout() > 0) {
                clientBuilder.readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS);
            }
        }
        HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
        if (server != null) {
            urlBuilder.scheme(server.scheme()).host(server.host()).port(server.port());
        }
        Request request = new Request.Builder().url(urlBuilder.build()).build();
        // execute blocks until the response arrives, so this must not run on Android's main
        // thread. try-with-resources closes the response.
        try (Response response = clientBuilder.build().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
