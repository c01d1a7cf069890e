/*
 * Declares the account server's POST endpoints as Retrofit calls. Each takes the common headers
 * and a JSON body that the task client builds, and each answer is wrapped in MiniResponse. Its
 * data is a UToken for the register and login calls, a String for the code, password and binding
 * calls, and a URealNameInfo for real-name verification.
 */
package com.lorvera.rhsdk.recreate.account;

import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.verify.URealNameInfo;
import com.lorvera.rhsdk.verify.UToken;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface MiniAccountService {

    /**
     * Paths are relative to the base URL that MiniBaseClient picks from the SDK settings, so the
     * same path serves both production and test.
     */
    @POST("user/register")
    Call<MiniResponse<UToken>> register(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /** Account or phone login; the body's loginType tells which. */
    @POST("user/ownLogin")
    Call<MiniResponse<UToken>> ownLogin(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /** One-click phone login with the carrier's token. */
    @POST("user/shanYanLogin")
    Call<MiniResponse<UToken>> shanYanLogin(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * These calls take whatever bean fields the client sends and answer with String data. With
     * login false, AccountCallback passes that String on and does not set a token.
     */
    @POST("user/getVerCode")
    Call<MiniResponse<String>> getVerCode(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("user/checkVerCode")
    Call<MiniResponse<String>> checkVerCode(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("user/resetPassword")
    Call<MiniResponse<String>> resetPassword(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("user/getBindVerCode")
    Call<MiniResponse<String>> getBindVerCode(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("user/bindOrUnbind")
    Call<MiniResponse<String>> bindOrUnbind(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * The data is a verification result, not a token, but it passes the same MiniResponse code
     * check as the others.
     */
    @POST("user/realName")
    Call<MiniResponse<URealNameInfo>> realName(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
