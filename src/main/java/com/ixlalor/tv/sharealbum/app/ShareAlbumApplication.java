package com.ixlalor.tv.sharealbum.app;

import android.app.Application;

import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.retrofit.params.PublicParams;
import com.ixlalor.tv.sharealbum.account.job.JobScheduleUtil;
import com.ixlalor.tv.sharealbum.http.HttpUrlConstants;

/**
 * The app process: sets up the account SDK and the album server address before any screen,
 * service or provider client runs.
 */
public class ShareAlbumApplication extends Application {
    private static ShareAlbumApplication sApplication;
    /** Push registration id, sent in the album request headers. */
    public static String mRegisterId;

    public static ShareAlbumApplication getApplication() {
        return sApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sApplication = this;
        AccountSdk.init(this, true, PublicParams.TV_APP_ENUM.OptvShareAlbum);
        JobScheduleUtil.scheduleSyncUserJob(this);
        HttpUrlConstants.getTestDomainUrl();
    }
}
