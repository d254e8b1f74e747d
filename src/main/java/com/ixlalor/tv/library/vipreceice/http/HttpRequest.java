/*
 * Retrofit endpoint declarations for reading VIP info and activating VIP rights, each offered as a
 * form-encoded POST taking a field map or a GET taking mac and sn queries. The paths start with a
 * slash, so Retrofit resolves them against the host root of its base URL. Each returned Call must
 * be executed or enqueued before anything is sent.
 */
package com.ixlalor.tv.library.vipreceice.http;

import com.ixlalor.tv.library.vipreceice.bean.Result;
import com.ixlalor.tv.library.vipreceice.bean.VipInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface HttpRequest {
    @FormUrlEncoded
    @POST("/tv/user/vip/info.json")
    Call<Result<VipInfo>> obtainVipInfo(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/tv/user/active.json")
    Call<Result<VipInfo>> activateVipRight(@FieldMap Map<String, String> params);

    @GET("/tv/user/vip/info.json")
    Call<Result<VipInfo>> obtainVipInfo(@Query("mac") String mac, @Query("sn") String sn);

    @GET("/tv/user/active.json")
    Call<Result<VipInfo>> activateVipRight(@Query("mac") String mac, @Query("sn") String sn);
}
