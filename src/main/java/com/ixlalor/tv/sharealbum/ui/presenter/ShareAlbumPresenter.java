/*
 * Drives the album home screen through a chain of requests. initFileRequestParamManager prepares
 * the request parameters, then checks the share switch. When the switch is 1 it fetches the month
 * list and the disk space; otherwise it shows the switch guide. isLoading stops
 * initFileRequestParamManager from starting a second chain while one is running. Every ending of
 * the chain clears it: no network, failure, switch off, or a month-list result. The disk-space
 * request does not touch it. The month list is cached as JSON, so an unchanged list that is
 * already on screen is not redrawn.
 */
package com.ixlalor.tv.sharealbum.ui.presenter;

import com.google.gson.Gson;
import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;
import com.ixlalor.tv.sharealbum.bean.DiskSpace;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.bean.RequestParams;
import com.ixlalor.tv.sharealbum.inter.NetworkCallBack;
import com.ixlalor.tv.sharealbum.manager.FileRequestParamManager;
import com.ixlalor.tv.sharealbum.manager.HttpDataController;
import com.ixlalor.tv.sharealbum.ui.fragment.ShareAlbumFragment;
import com.ixlalor.tv.sharealbum.ui.view.IShareAlbumView;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.Util;

import java.util.List;

public class ShareAlbumPresenter {
    private final String TAG = "ShareAlbumPresenter";
    private IShareAlbumView mShareAlbumView;
    private HttpDataController mHttpDataController;
    /**
     * JSON of the month list last passed to showSuccess; null until the first one.
     */
    private String cacheMonth = null;
    private boolean isLoading = false;//标志位：防止多次调用刷新接口

    public ShareAlbumPresenter(IShareAlbumView view) {
        mShareAlbumView = view;
        mHttpDataController = HttpDataController.getInstance();
    }

    public void initFileRequestParamManager() {
        // The network check comes before the isLoading guard, so an offline call shows the error
        // even while a chain is running.
        if (!Util.isNetConnected(ShareAlbumApplication.getApplication())) {
            mShareAlbumView.showToast(ShareAlbumApplication.getApplication().getString(R.string.no_internet));
            mShareAlbumView.showError(ShareAlbumApplication.getApplication().getString(R.string.No_Network_content));
            return;
        }
        if (isLoading)
            return;
        isLoading = true;
        FileRequestParamManager.getInstance().init(new NetworkCallBack() {
            @Override
            public void onSuccess(Object result) {
                // Only success moves on to the switch check; isLoading stays true until that step
                // ends.
                obtainSharedSwitchStatus();
            }

            @Override
            public void onFailed(int code, String msg) {
                mShareAlbumView.showError(ShareAlbumApplication.getApplication().getString(R.string.cloud_album_refresh_data));
                isLoading = false;

            }
        });
    }

    /**
     * Can also be called directly, without the isLoading guard, but it still clears the flag on
     * each of its endings.
     */
    public void obtainSharedSwitchStatus() {
        if (!Util.isNetConnected(ShareAlbumApplication.getApplication())) {
            mShareAlbumView.showToast(ShareAlbumApplication.getApplication().getString(R.string.no_internet));
            mShareAlbumView.showError(ShareAlbumApplication.getApplication().getString(R.string.No_Network_content));
            isLoading = false;
            return;
        }
        //清除ShareAlbumFragment.hasUpdate的标志
        ShareAlbumFragment.hasUpdate = false;
        mHttpDataController.obtainSharedSwitchStatus(new NetworkCallBack<Integer>() {
            @Override

            public void onSuccess(Integer status) {
                // Only status 1 continues; any other value ends the chain with the switch guide.
                // status is unboxed here, so a null result would throw.
                if (status == 1) {
                    obtainMonthList();
                    // Disk space is requested alongside the month list. Its result is shown on its
                    // own, and a failure is ignored.
                    obtainDiskSpace();
                } else {
                    isLoading = false;
                    mShareAlbumView.showSwitchGuide();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mShareAlbumView.showError(ShareAlbumApplication.getApplication().getString(R.string.cloud_album_refresh_data));
                isLoading = false;
            }
        });
    }

    public void obtainDiskSpace() {
        LogUtil.d(TAG, "obtainDiskSpace");
        mHttpDataController.obtainDiskSpace(new NetworkCallBack<DiskSpace>() {
            @Override
            public void onSuccess(DiskSpace diskSpace) {
                mShareAlbumView.showDiskSpace(diskSpace);
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    public void obtainMonthList() {
        LogUtil.d(TAG, "obtainMonthList");
        if (!Util.isNetConnected(ShareAlbumApplication.getApplication())) {
            mShareAlbumView.showToast(ShareAlbumApplication.getApplication().getString(R.string.no_internet));
            mShareAlbumView.showError(ShareAlbumApplication.getApplication().getString(R.string.No_Network_content));
            isLoading = false;
            return;
        }
        // Month counts are asked for by media type 1 and by the device region.
        RequestParams requestParams = new RequestParams.Builder()
                .setFileMediaType(1)
                .setRegion(Util.getRegion())
                .create();
        mHttpDataController.obtainMonthList(requestParams, new NetworkCallBack<List<MonthCountInfo>>() {
            @Override
            public void onSuccess(List<MonthCountInfo> monthCountInfoList) {
                // Cleared before branching, so the empty and non-empty results both release the
                // guard.
                isLoading = false;
                if (monthCountInfoList == null || monthCountInfoList.size() == 0) {
                    // An empty list shows the share guide and leaves cacheMonth as it was.
                    mShareAlbumView.showShareGuide();
                } else {
                    String json = new Gson().toJson(monthCountInfoList);
                    LogUtil.d(TAG, "jing dataJson=" + json);
                    LogUtil.d(TAG, "jing cacheMonth=" + cacheMonth);
                    // Unchanged JSON skips showSuccess while the months are still on screen; after
                    // a guide, error or loading panel the same list is shown again.
                    if (json.equals(cacheMonth) && mShareAlbumView.isShowingMonths()) {
                        return;
                    } else {
                        mShareAlbumView.showSuccess(monthCountInfoList);
                        // The cache is updated only after the list has been handed to the view.
                        cacheMonth = json;
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mShareAlbumView.showError(ShareAlbumApplication.getApplication().getString(R.string.cloud_album_refresh_data));
                isLoading = false;
            }
        });
    }
}
