/*
 * Retries an OkHttp request through the same chain for as long as responses come back
 * unsuccessful, unless the request carries a non-empty retry_close header. intercept chooses
 * between a single proceed and recursiveCall. recursiveCall counts attempts from zero and asks
 * hasAttempt whether max_retry_size allows another one. The limit can be set in the constructor or
 * with setMaxRetrySize.
 */
package com.zentelio.minicore.net.okhttp.impl;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpRequestRetryInterceptor implements Interceptor {

    public static final String key_retry_close = "retry_close";

    private int max_retry_size = 3;

    public OkHttpRequestRetryInterceptor() {
    }

    public OkHttpRequestRetryInterceptor(int max_retry_size) {
        this.max_retry_size = max_retry_size;
    }

    public OkHttpRequestRetryInterceptor setMaxRetrySize(int size) {
        max_retry_size = size;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        if (TextUtils.isEmpty(request.header(key_retry_close))) {
            return recursiveCall(request, chain, 0);
        }
        return chain.proceed(request);
    }

    protected Response recursiveCall(Request request, Chain chain, int currentNum) throws IOException {
        Response response = chain.proceed(request);
        // Only a non-2xx response causes a retry; an IOException from proceed is thrown without
        // retrying. With the default of 3, counts 0 to 3 allow four proceeds, and the fourth
        // failing response is returned. A limit of zero or less means no retry.
        if (!response.isSuccessful() && hasAttempt(currentNum)) {
            if (response.body() != null) {
                // The failed response is closed before the next proceed so that its body and
                // connection are released.
                response.close();
            }
            return recursiveCall(request, chain, currentNum + 1);
        }
        return response;
    }

    protected boolean hasAttempt(int currentNum) {
        return max_retry_size > currentNum;
    }

}
