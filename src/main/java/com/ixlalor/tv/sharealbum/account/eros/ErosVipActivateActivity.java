/*
 * Shows VIP information through VipReceiveSdk and closes once the SDK's activation dialog is
 * hidden or an error is reported. onCreate initializes the SDK once; each onResume sets a
 * dialog-state listener and requests VIP info. A hidden dialog finishes with RESULT_OK, an error
 * finishes with RESULT_CANCELED, and received info is only logged.
 */
package com.ixlalor.tv.sharealbum.account.eros;

import android.app.Activity;
import android.os.Bundle;

import com.ixlalor.tv.library.account.util.Logger;
import com.ixlalor.tv.library.vipreceice.VipReceiveSdk;
import com.ixlalor.tv.library.vipreceice.bean.VipInfo;
import com.ixlalor.tv.sharealbum.account.R;

public class ErosVipActivateActivity extends Activity {
    private static final String TAG = ErosVipActivateActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_eros_vip_information_layout);
        // Done once here, before onResume first calls getInstance.
        VipReceiveSdk.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //update data
        getErosVip();
    }

    private void getErosVip() {
        // Set again on every resume; only a hide event acts, while a show event is ignored.
        VipReceiveSdk.getInstance().setiActiveDialogState(new VipReceiveSdk.IActiveDialogState() {
            @Override
            public void onShowOrHide(boolean isShow) {
                if (!isShow) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        VipReceiveSdk.getInstance().checkPlayVipInfo(this, new VipReceiveSdk.IGetVIPUserInfoCallback() {
            @Override
            public void onVipUserInfo(VipInfo vipInfo) {
                // A null result is ignored, leaving the activity open until the dialog hides or an
                // error arrives.
                if (vipInfo != null) {
                    String dsn = vipInfo.getDsn();
                    String token = vipInfo.getToken();
                    String tokenSecret = vipInfo.getSecretToken();
                    long expires = vipInfo.getExpires();
                    int isVip = vipInfo.getIsVip();
                    int isAccessVip = vipInfo.getIsAccessVip();
                    // tokens are masked in the log
                    Logger.d(TAG, "dsn=" + dsn + ", token=" + (token == null ? null : "***") + ", tokenSecret="
                            + (tokenSecret == null ? null : "***") + ", expires=" + expires + ", isVip=" + isVip
                            + ", isAccessVip=" + isAccessVip);
                }
            }

            @Override
            public void onErrorInfo(int errCode, String errMsg) {
                Logger.d(TAG, "errCode=" + errCode + ", errMsg=" + errMsg);
                // An error closes the page with RESULT_CANCELED even if the dialog never appeared.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
