/*
 * Declares the endpoints that act on a logged-in session. Each posts the token body built by
 * MiniUserTaskClient and gets a MiniResponse back; logout's data is Void, so only its code counts.
 */
package com.lorvera.rhsdk.recreate.user;

import com.lorvera.rhsdk.recreate.base.MiniResponse;
import com.lorvera.rhsdk.recreate.bean.AntiAddictionData;
import com.lorvera.rhsdk.recreate.bean.RemainPlayTimeData;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface MiniUserService {

    @POST("user/logout")
    Call<MiniResponse<Void>> logout(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("user/antiAddiction")
    Call<MiniResponse<AntiAddictionData>> antiAddiction(@HeaderMap Map<String, String> headers, @Body RequestBody body);

    @POST("user/remainPlayTime")
    Call<MiniResponse<RemainPlayTimeData>> remainPlayTime(@HeaderMap Map<String, String> headers, @Body RequestBody body);
}
