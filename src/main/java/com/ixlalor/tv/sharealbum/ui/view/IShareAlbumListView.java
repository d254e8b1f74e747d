/*
 * Callbacks a presenter uses to update a paged album list: a full refresh or an appended page with
 * an end flag, loading, errors, toasts, load failure, focus moves and a general update.
 */
package com.ixlalor.tv.sharealbum.ui.view;

import com.ixlalor.tv.sharealbum.bean.AlbumTvItem;

import java.util.List;

public interface IShareAlbumListView {
    void refreshView(List<AlbumTvItem> items, Boolean isEnd);
    void showLoading();
    void showError(String msg);
    void showToast(String msg);

    void loadMoreSuccess(List<AlbumTvItem> items, Boolean isEnd);
    void refreshComplete(List<AlbumTvItem> items,Boolean isEnd);
    void loadMoreFail();
    void itemRequestFocus(boolean isForward);
    void update();

}
