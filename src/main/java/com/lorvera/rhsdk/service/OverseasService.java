/*
 * Retrofit declaration of the third-party login endpoint: a POST to authV2/thirdLogin that takes
 * caller-built headers and a ready-made body and returns a call that yields a UToken response.
 */
package com.lorvera.rhsdk.service;

import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.UToken;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface OverseasService {

    /**
     * 第三方登陆
     */
    @POST("authV2/thirdLogin")
    Call<MiniResponse<UToken>> thirdLogin(@HeaderMap Map<String, String> headers, @Body RequestBody body);

}
