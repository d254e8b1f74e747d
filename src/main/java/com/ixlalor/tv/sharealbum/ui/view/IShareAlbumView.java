/*
 * Callbacks a presenter uses to update the album overview screen: month counts, disk space,
 * loading, errors, toasts, two guides and an update tip it can show or hide, with isShowingMonths
 * reporting state back.
 */
package com.ixlalor.tv.sharealbum.ui.view;

import com.ixlalor.tv.sharealbum.bean.DiskSpace;
import com.ixlalor.tv.sharealbum.bean.MonthCountInfo;

import java.util.List;

public interface IShareAlbumView {
    void showLoading();
    void showSuccess(List<MonthCountInfo> list);
    void showError(String msg);
    void showToast(String msg);
    void showShareGuide();
    void showSwitchGuide();
    boolean isShowingMonths();
    void showDiskSpace(DiskSpace diskSpace);
    void showUpdateTip();
    void hideUpdateTip();
}
