package com.lorvera.rhsdk.quicklogin;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface QuickLoginService {

    /** Guest login: the device id names the guest account. */
    @POST("guest/quickLogin")
    Call<LoginResponse> quickLogin(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
