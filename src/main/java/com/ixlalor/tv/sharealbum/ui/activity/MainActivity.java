/*
 * Gates the album behind three steps in a fixed order: runtime permissions, then the privacy
 * consent flag, then authorization, and finally hosts the album fragment. onCreate calls
 * verifyStoragePermissions. That method either requests the missing permissions, whose answer
 * arrives in onRequestPermissionsResult, or calls check directly. check sends the user to the
 * consent screen, starts the album, or runs authorization and stores the token it returns. A
 * denial or an authorization failure shows an error layout; clicking it starts the chain again
 * from permissions.
 */
package com.ixlalor.tv.sharealbum.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlalor.tv.library.auth.gateway.model.AccessTokenData;
import com.ixlalor.tv.sharealbum.R;
import com.ixlalor.tv.sharealbum.manager.AuthorizationManager;
import com.ixlalor.tv.sharealbum.ui.base.BaseFragment;
import com.ixlalor.tv.sharealbum.ui.fragment.ShareAlbumFragment;
import com.ixlalor.tv.sharealbum.utils.LogUtil;
import com.ixlalor.tv.sharealbum.utils.SharedPreferencesUtil;
import com.ixlalor.tv.sharealbum.utils.ToastUtil;
import com.ixlalor.tv.library.account.common.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener{

    private static final String TAG = "MainActivity";

    private RelativeLayout mLayoutError;
    private AuthorizationManager mAuthorizationManager;
    private BaseFragment mFragment;
    /**
     * Request code that ties the permission request to onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private CustomDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate()");
        setContentView(R.layout.activity_main);
        mAuthorizationManager = new AuthorizationManager ();
        initView();
        verifyStoragePermissions(this);
    }

    private void initView() {
        mLayoutError = findViewById(R.id.layout_error);
        mLayoutError.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void check() {
        boolean privacyStatement = SharedPreferencesUtil
                .getBoolenPreference(this, "privacy_statement", false);
        // Consent comes before any token check; without it this screen is replaced by the consent
        // activity and closed.
        if (!privacyStatement) {
            Intent intent = new Intent(this, PrivacyStatementActivity.class);
            startActivity(intent);
            LogUtil.d(TAG, "finish()");
            finish();
            return;
        }
        String token = SharedPreferencesUtil.
                getStringPreference(this, "heytap_token");
        // Both a stored token and the manager's login check are needed. If either fails,
        // authorization runs again.
        if (!TextUtils.isEmpty(token) && mAuthorizationManager.isLogin(this)) {
            startShareAlbum();
        } else {
            mAuthorizationManager.authorize(this, new AuthorizationManager.AuthAccessTokenCallback() {
                @Override
                public void onAuthAccessToken(AccessTokenData accessTokenData) {
                    LogUtil.d(TAG, "onAuthAccessToken");
                    // ImageViewActivity reads this same preference on each resume.
                    SharedPreferencesUtil.setStringPreference(MainActivity.this,
                            "heytap_token", accessTokenData.getAccessToken());
                    startShareAlbum();
                }
                @Override
                public void onFailure(String code, String message) {
                    ToastUtil.show(message);
                    LogUtil.e(TAG, "onFailure " + message);
                    // The error layout takes focus so that a D-pad click on it retries through
                    // onClick.
                    mLayoutError.setVisibility(View.VISIBLE);
                    mLayoutError.requestFocus();
                }
            });
        }
    }

    private void startShareAlbum() {
        mLayoutError.setVisibility(View.GONE);
        mFragment = BaseFragment.newInstance(ShareAlbumFragment.class, null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so repeated starts leave a single album fragment in the
        // container.
        fragmentTransaction.replace(R.id.content_fragment, mFragment);
        // The authorize callback may come while this activity is stopped behind the consent.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        check();
    }

    /**
     * Only permissions not yet granted are requested. Example: if just phone state is missing, the
     * request holds one entry; if none are missing, check runs at once.
     */
    public void verifyStoragePermissions(Activity activity) {
        List<String> permissionList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (permissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(
                    new String[permissionList.size()]), REQUEST_EXTERNAL_STORAGE
            );
        } else {
            check();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Any single denial stops the chain and shows the dialog and error layout. An empty
            // result array skips the loop and goes straight to check.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    confirmPermissionDialog();
                    mLayoutError.setVisibility(View.VISIBLE);
                    mLayoutError.requestFocus();
                    return;
                }
            }
            check();
        }
    }

    private void confirmPermissionDialog() {
        String messageTip = getResources().getString(R.string.setting_Permissions_message);
        mDialog = new CustomDialog.Builder(this)
                .setTitle(R.string.request_permissions)
                .setMessage(messageTip)
                .setCancelable(true)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.d(TAG, "Positive click");
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Versions from GINGERBREAD upward open this app's details page in system
                        // settings; the older branch targets a settings component by class name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                        }
                        startActivity(localIntent);
                    }
                })
                .setNegativeButton(R.string.dialog_negative_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining leaves the error layout focused, so the user can still retry
                        // from it.
                        mLayoutError.setVisibility(View.VISIBLE);
                        mLayoutError.requestFocus();
                        mDialog.dismiss();
                    }
                })
                .create();
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click on the error layout restarts the chain from the permission check.
        if (id == R.id.layout_error) {
            verifyStoragePermissions(this);
        }
    }
}
