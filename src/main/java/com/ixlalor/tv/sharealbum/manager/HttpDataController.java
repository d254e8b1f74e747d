/*
 * Singleton wrapper around the Retrofit HttpRequest service that turns each RxJava response into
 * NetworkCallBack calls. Every method runs its request on the io scheduler and calls back on the
 * Android main thread. Except obtainAuthorization, each method treats a code from 200 to 299 as
 * success and passes on the server's code and errMsg otherwise. Errors from the request chain
 * become code -1 with the exception's message. Each subscription's Disposable is discarded, so a
 * started request cannot be cancelled from here.
 */
package com.ixlalor.tv.sharealbum.manager;

import android.util.Log;

import com.ixlalor.tv.sharealbum.bean.AlbumDayItem;
import com.ixlalor.tv.sharealbum.bean.DiskSpace;
import com.ixlalor.tv.sharealbum.bean.ListResult;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.bean.RequestParams;
import com.ixlalor.tv.sharealbum.bean.Result;
import com.ixlalor.tv.sharealbum.bean.RouteInfo;
import com.ixlalor.tv.sharealbum.bean.Token;
import com.ixlalor.tv.sharealbum.http.HttpRequest;
import com.ixlalor.tv.sharealbum.http.HttpUrlConstants;
import com.ixlalor.tv.sharealbum.inter.NetworkCallBack;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpDataController {

    private static final String TAG = "HttpDataController";
    private HttpRequest mHttpRequest;

    /**
     * Runs once, when HOLDER is first loaded through getInstance(); the service is bound to
     * PAGE_DOMAIN_URL, not to the routed file domain.
     */
    private HttpDataController() {
        if (mHttpRequest == null) {
            mHttpRequest = RetrofitManager.getInstance().create(HttpRequest.class, HttpUrlConstants.PAGE_DOMAIN_URL);
        }
    }

    /**
     * Class loading makes creation lazy and thread-safe without explicit locking.
     */
    private static class HOLDER {
        static HttpDataController sHttpDataManager = new HttpDataController();
    }

    public static HttpDataController getInstance() {
        return HOLDER.sHttpDataManager;
    }

    public void obtainAuthorization(NetworkCallBack<String> callback) {

        // subscribeOn applies upstream wherever it is placed, so this order behaves like the later
        // chains: the request runs on io and the callback on the main thread.
        mHttpRequest.obtainAuthorization()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Token>() {
                    @Override
                    public void accept(Token token) throws Exception {
                        Log.d(TAG, "Token "+token);
                        // A null callback is allowed; the response is then dropped.
                        if (callback != null) {
                            // Unlike the other methods, there is no status-code check; the token
                            // string is passed on as received.
                            callback.onSuccess(token.getToken());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) {
                            // getLocalizedMessage() is null for an exception created without a
                            // message.
                            callback.onFailed(-1, throwable.getLocalizedMessage());
                        }
                    }
                });

    }

    public void obtainMonthList(RequestParams requestParams, NetworkCallBack<List<MonthCountInfo>> callBack) {
        // The body is the string from getRequestParams(), sent as application/json.
        MediaType mediaType = MediaType.parse("application/json");

        mHttpRequest.obtainMonthList(RequestBody.create(mediaType, requestParams.getRequestParams()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ListResult<MonthCountInfo>>() {
                    @Override
                    public void accept(ListResult<MonthCountInfo> listResult) throws Exception {

                        // A null result is reported as -1 with a fixed message instead of being
                        // passed on.
                        if (listResult != null) {
                            // Integer division keeps the hundreds digit: 200 and 299 give 2 and
                            // succeed, while 300 gives 3 and 404 gives 4 and fail.
                            if (listResult.getCode() / 100 == 2) {
                                if (callBack != null) {
                                    // If this callback throws, RxJava sends the exception to the
                                    // error consumer, so the same callback also receives
                                    // onFailed(-1, ...).
                                    callBack.onSuccess(listResult.getData());
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onFailed(listResult.getCode(), listResult.getErrMsg());
                                }
                            }
                        } else {
                            if (callBack != null) {
                                // -1 marks failures detected in the app, kept apart from codes
                                // sent by the server.
                                callBack.onFailed(-1, "result is null");
                            }
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callBack != null) {
                            // Receives any error from the request chain, including an exception
                            // thrown by the success consumer above.
                            callBack.onFailed(-1, throwable.getLocalizedMessage());
                        }
                    }
                });

    }

    /**
     * Same flow and code mapping as obtainMonthList, but the data is a single AlbumDayItem.
     */
    public void obtainMediaList(RequestParams requestParams, NetworkCallBack<AlbumDayItem> callBack) {
        MediaType mediaType = MediaType.parse("application/json");
        mHttpRequest.obtainMediaList(RequestBody.create(mediaType, requestParams.getRequestParams()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Result<AlbumDayItem>>() {

                    @Override
                    public void accept(Result<AlbumDayItem> listResult) throws Exception {


                        if (listResult != null) {
                            if (listResult.getCode() / 100 == 2) {

                                if (callBack != null) {
                                    callBack.onSuccess(listResult.getData());
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onFailed(listResult.getCode(), listResult.getErrMsg());
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailed(-1, "result is null");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callBack != null) {
                            callBack.onFailed(-1, throwable.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Sends no request body; the response is mapped the same way as in obtainMonthList.
     */
    public void obtainDiskSpace(NetworkCallBack<DiskSpace> callBack) {

        mHttpRequest.obtainDiskSpace()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<DiskSpace>>() {
                    @Override
                    public void accept(Result<DiskSpace> result) throws Exception {
                        if (result != null) {
                            if (result.getCode() / 100 == 2) {
                                if (callBack != null) {
                                    callBack.onSuccess(result.getData());
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onFailed(result.getCode(), result.getErrMsg());
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailed(-1, "result is null");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callBack != null) {
                            callBack.onFailed(-1, throwable.getLocalizedMessage());
                        }
                    }
                });

    }

    /**
     * Same code mapping as obtainMonthList; the Integer data is passed on as received.
     */
    public void obtainSharedSwitchStatus(NetworkCallBack<Integer> callBack) {

        mHttpRequest.obtainSwitchStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<Integer>>() {
                    @Override
                    public void accept(Result<Integer> listResult) throws Exception {

                        if (listResult != null) {
                            if (listResult.getCode() / 100 == 2) {
                                if (callBack != null) {
                                    callBack.onSuccess(listResult.getData());
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onFailed(listResult.getCode(), listResult.getErrMsg());
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onFailed(-1, "result is null");
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callBack != null) {
                            callBack.onFailed(-1, throwable.getLocalizedMessage());
                        }
                    }
                });

    }

    public void obtainRouter(NetworkCallBack<RouteInfo> callBack) {

        mHttpRequest.obtainRouter()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Result<RouteInfo>>() {
                    @Override
                    public void accept(Result<RouteInfo> result) throws Exception {
                        // Only the callback is null-checked, and a null callback drops the
                        // response. The data goes to onSuccess unchecked; FileRequestParamManager
                        // checks the address list itself.
                        if (callBack != null) {
                            if (result.getCode() / 100 == 2) {
                                callBack.onSuccess(result.getData());
                            } else {
                                callBack.onFailed(result.getCode(), result.getErrMsg());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callBack != null) {
                            callBack.onFailed(-1, throwable.getLocalizedMessage());
                        }
                    }
                });

    }
}
