/*
 * Checks the token-sync job: the job is pending once the app has started. When run,
 * SyncUserInfoJobService starts SyncService, and that service refreshes the signed-in account's
 * token through the gateway. The test then expects the account-state-changed broadcast. The job
 * and the service are started by hand in that order, because Robolectric does not run either one
 * by itself.
 */
package com.ixlalor.tv.sharealbum.account.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.ixlalor.tv.library.account.GatewayTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import com.ixlalor.tv.library.auth.AuthSdkTest;

import host.Tv;

/** The token-sync job the app schedules when it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GatewayTestApp.class, instrumentedPackages = "com.ixlalor.alita",
        qualifiers = Tv.SCREEN, shadows = Tv.Accounts.class)
public class SyncServiceTest {
    private final Tv tv = new Tv();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        tv.start();
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void jobRefreshesTheSignedInTokenAndTellsOfTheChange() {
        // The job was scheduled when the test application started, so it can be read before any
        // account exists.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getPendingJob(SyncUserInfoJobService.JOB_ID);
        assertEquals(SyncUserInfoJobService.class.getName(), job.getService().getClassName());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AuthSdkTest.signedIn(tv, caller, "sync.user@example.com");
        // The baseline count, taken after sign-in so that only the job's refresh is counted.
        int refreshes = Collections.frequency(GatewayTestApp.gateway.calls(), "account.tv.authtoken");

        // the job scheduler runs the job when it is due
        Robolectric.buildService(SyncUserInfoJobService.class).create().get().onStartJob(null);
        // The job's only visible effect here is starting SyncService, which the next line runs
        // with the intent the job sent.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        tv.settle();

        // Exactly one extra "account.tv.authtoken" call is expected from the sync.
        assertEquals(refreshes + 1, Collections.frequency(GatewayTestApp.gateway.calls(), "account.tv.authtoken"));
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Any one broadcast with this action is enough; the loop looks at every broadcast the
            // application sent.
            told |= "com.ixlalor.tv.android.account.action.ACCOUNT_STATE_CHANGED".equals(i.getAction());
        }
        assertTrue(told);
    }
}
