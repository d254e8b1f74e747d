/*
 * Declares the Retrofit endpoints as POST calls that each return an RxJava Observable. The leading
 * slash in each path makes Retrofit resolve it against the root of the base URL's host.
 */
package com.ixlalor.tv.sharealbum.http;

import com.ixlalor.tv.sharealbum.bean.AlbumDayItem;
import com.ixlalor.tv.sharealbum.bean.DiskSpace;
import com.ixlalor.tv.sharealbum.bean.ListResult;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.bean.Result;
import com.ixlalor.tv.sharealbum.bean.RouteInfo;
import com.ixlalor.tv.sharealbum.bean.Token;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface HttpRequest {

    @POST("/album-tv/v1/get-route")
    Observable<Result<RouteInfo>> obtainRouter();

    @POST("/album-tv/v1/switch-status")
    Observable<Result<Integer>> obtainSwitchStatus();

    @POST("/album-tv/v1/my-space")
    Observable<Result<DiskSpace>> obtainDiskSpace();

    /**
     * Unlike the other calls, the token comes back without the Result wrapper.
     */
    @POST("/security/v1/signature/new")
    Observable<Token> obtainAuthorization();

    /**
     * Only the two list calls send a body, which the caller builds; the others post without one.
     */
    @POST("/album-tv/v1/gallery")
    Observable<ListResult<MonthCountInfo>> obtainMonthList(@Body RequestBody requestBody);

    @POST("/album-tv/v1/media-list")
    Observable<Result<AlbumDayItem>> obtainMediaList(@Body RequestBody requestBody);
}
