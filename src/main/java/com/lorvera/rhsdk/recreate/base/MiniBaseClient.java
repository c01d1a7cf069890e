package com.lorvera.rhsdk.recreate.base;

import android.os.Handler;
import android.os.Looper;

import com.lorvera.rhsdk.MNWSDK;
import com.zentelio.minicore.net.okhttp.impl.OkHttpRequestRetryInterceptor;
import com.zentelio.open.login.util.WrapJson;
import com.zentelio.smarttask.base.ISmartCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Base of the account server clients: a Retrofit over OkHttp (with request retries) against the
 * production or the test server named in the SDK settings. Answers arrive on the main thread.
 */
public abstract class MiniBaseClient {
    public static final String KEY_SERVER_URL = "MNW_SERVER_URL";
    public static final String KEY_TEST_SERVER_URL = "MNW_TEST_SERVER_URL";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Retrofit retrofit;

    protected MiniBaseClient(boolean isVerifyTest) {
        String baseUrl = MNWSDK.getInstance().getSDKParams().getString(isVerifyTest ? KEY_TEST_SERVER_URL : KEY_SERVER_URL);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().addInterceptor(new OkHttpRequestRetryInterceptor()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }

    protected <S> S getService(Class<S> service) {
        return retrofit.create(service);
    }

    /**
     * The common headers: the package channel and the app's package name. The request params are
     * not part of them.
     */
    protected Map<String, String> fillHeaders(Map<String, Object> params) {
        Map<String, String> headers = new HashMap<>();
        headers.put("channel", String.valueOf(MNWSDK.getInstance().getPkgChannel()));
        headers.put("packageName", MNWSDK.getInstance().getContext().getPackageName());
        return headers;
    }

    protected RequestBody toRequestBody(Map<String, Object> params) {
        return RequestBody.create(WrapJson.toJSONString(params), JSON);
    }

    /**
     * Sends the call and answers on the main thread: the body of a 2xx answer, otherwise the
     * HTTP status or the transport error as a failure.
     */
    protected <T> void executeRequest(Call<T> call, ISmartCallback<T> callback) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSucceed(response.body());
                } else {
                    callback.onFailed(new IOException("HTTP " + response.code() + " " + response.message()));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onFailed(t);
            }
        });
    }
}
