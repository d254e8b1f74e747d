/*
 * Loads one month's media for a list screen in pages and keeps the items shown so far in
 * mAlbumTvItemList. obtainMediaList fetches the first page, and onLoadMore fetches the next one
 * using the cursor stored in mAlbumDayItem. onLoadMore therefore needs a successful
 * obtainMediaList first. The JSON of the latest first-page result is cached. A repeated first-page
 * fetch only redraws when that JSON differs, and then it replaces everything loaded so far. Each
 * outcome is reported to the IShareAlbumListView: refresh, complete, load-more success or failure,
 * or an error.
 */
package com.ixlalor.tv.sharealbum.ui.presenter;

import com.google.gson.Gson;
import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.app.ShareAlbumApplication;
import com.ixlalor.tv.sharealbum.bean.AlbumDayItem;
import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;
import com.ixlalor.tv.sharealbum.bean.RequestParams;
import com.ixlalor.tv.sharealbum.http.HttpUrlConstants;
import com.ixlalor.tv.sharealbum.inter.NetworkCallBack;
import com.ixlalor.tv.sharealbum.manager.HttpDataController;
import com.ixlalor.tv.sharealbum.ui.view.IShareAlbumListView;
import com.ixlalor.tv.sharealbum.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumListPresenter {
    /**
     * The accumulated list is handed to the view by reference on every refresh, so the view and
     * this presenter share one list object.
     */
    private List<AlbumTvItem> mAlbumTvItemList = new ArrayList<AlbumTvItem>();
    private HttpDataController mHttpDataController;
    /**
     * The last page response received; its getLast value is the cursor sent by the next
     * onLoadMore.
     */
    private AlbumDayItem mAlbumDayItem;
    private IShareAlbumListView mShareAlbumListView;
    private MonthCountInfo mMonthCountInfo;
    /**
     * Stays null until the first non-empty first page arrives, which is how onSuccess tells a
     * first load from a re-fetch.
     */
    private String cacheMedia = null;

    public ShareAlbumListPresenter(IShareAlbumListView view, MonthCountInfo monthCountInfo) {
        mMonthCountInfo = monthCountInfo;
        mShareAlbumListView = view;
        mHttpDataController = HttpDataController.getInstance();
    }

    public void obtainMediaList() {
        if (!Util.isNetConnected(ShareAlbumApplication.getApplication())) {
            mShareAlbumListView.showToast(ShareAlbumApplication.getApplication().getString(R.string.no_internet));
            mShareAlbumListView.showError(ShareAlbumApplication.getApplication().getString(R.string.No_Network_content));
            return;
        }
        // The first page is always requested with last set to 1, whatever has been loaded before.
        RequestParams requestParams = new RequestParams.Builder()
                .setFileMediaType(1)
                .setlast(1)
                .setCategory(mMonthCountInfo.getCategory())
                .setPageSize(HttpUrlConstants.PAGE_SIZE)
                .create();
        mHttpDataController.obtainMediaList(requestParams, new NetworkCallBack<AlbumDayItem>() {
            @Override
            public void onSuccess(AlbumDayItem item) {
                // An empty or null info list is shown as an error, and the cache and list are left
                // untouched.
                if (item.getInfo() == null || item.getInfo().size() == 0) {
                    mShareAlbumListView.showError(ShareAlbumApplication.getApplication().getString(R.string.cloud_album_refresh_data));
                    return;
                }
                // The whole response, including its cursor and final flag, is serialised, so a
                // change in any of them counts as new data.
                String json = new Gson().toJson(item);
                if (cacheMedia == null) {
                    //首次拿到数据，刷新界面
                    mAlbumDayItem = item;
                    mAlbumTvItemList.addAll(item.getInfo());
                    mShareAlbumListView.refreshView(mAlbumTvItemList, item.isFinal());
                    cacheMedia = json;
                } else {
                    // onLoadMore never updates cacheMedia. Suppose page 2 has been appended and a
                    // re-fetch returns the same page 1 JSON: this returns early, and page 2 stays
                    // in the list.
                    if (json.equals(cacheMedia)) {
                        return;
                    } else {
                        mAlbumDayItem = item;
                        // Different data replaces the list with just the new first page, dropping
                        // pages that were loaded earlier, and the cursor restarts from this
                        // response.
                        mAlbumTvItemList.clear();
                        mAlbumTvItemList.addAll(item.getInfo());
                        mShareAlbumListView.refreshComplete(mAlbumTvItemList, item.isFinal());
                        cacheMedia = json;
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                mShareAlbumListView.showError(ShareAlbumApplication.getApplication().getString(R.string.cloud_album_refresh_data));
            }
        });
    }

    public void onLoadMore() {
        // 1. 检测网络，若没有网络，给出Toast提示
        if (!Util.isNetConnected(ShareAlbumApplication.getApplication())) {
            mShareAlbumListView.showToast(ShareAlbumApplication.getApplication().getString(R.string.no_internet));
            mShareAlbumListView.loadMoreFail();
            return;
        }

        // 2. 有网络的情况，请求网络，进行显示
        RequestParams requestParams = new RequestParams.Builder()
                .setFileMediaType(1)
                .setlast(mAlbumDayItem.getLast())
                .setCategory(mMonthCountInfo.getCategory())
                .setPageSize(HttpUrlConstants.PAGE_SIZE)
                .create();
        mHttpDataController.obtainMediaList(requestParams, new NetworkCallBack<AlbumDayItem>() {
            @Override
            public void onSuccess(AlbumDayItem item) {
                // 3. 若加载成功，若服务器没有数据了，根据业务，Toast
                if (item.getInfo() == null || item.getInfo().size() == 0) {
                    mShareAlbumListView.loadMoreFail();
                    mShareAlbumListView.showToast(ShareAlbumApplication.getApplication().getString(R.string.loading_failed));
                    return;
                }
                // 4. 加载成功，拿到数据，mAlbumDayItem保存最新的保存数据，用于回调Load More
                mAlbumDayItem = item;

                //4.1 在mAlbumTvItemList中添加加载的更多数据
                mAlbumTvItemList.addAll(item.getInfo());
                //4.2 调用加载成功结束，showData
                mShareAlbumListView.loadMoreSuccess(item.getInfo(), item.isFinal());
            }

            @Override
            public void onFailed(int code, String msg) {
                mShareAlbumListView.loadMoreFail();
                mShareAlbumListView.showToast(ShareAlbumApplication.getApplication().getString(R.string.loading_failed));
            }
        });
    }


    /**
     * Returns the live list rather than a copy, so changes made by the caller show up here.
     */
    public List<AlbumTvItem> getmAlbumTvItemList() {
        return mAlbumTvItemList;
    }

    public AlbumDayItem getmAlbumDayItem() {
        return mAlbumDayItem;
    }

    public MonthCountInfo getmMonthCountInfo() {
        return mMonthCountInfo;
    }

    /**
     * The setters replace the list or cursor outright, so the next onLoadMore continues from
     * whatever cursor was set.
     */
    public void setmAlbumTvItemList(List<AlbumTvItem> mAlbumTvItemList) {
        this.mAlbumTvItemList = mAlbumTvItemList;
    }

    public void setmAlbumDayItem(AlbumDayItem mAlbumDayItem) {
        this.mAlbumDayItem = mAlbumDayItem;
    }
}
