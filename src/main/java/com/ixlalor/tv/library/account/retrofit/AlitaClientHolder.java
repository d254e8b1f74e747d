package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.alita.sdk.client.AlitaClient;
import com.ixlalor.tv.library.account.AccountSdk;
import com.ixlalor.tv.library.account.constants.WebConstants;

/**
 * The gateway client of the account SDK itself, at AuthHost + "v2/", with the OAuth client id and
 * secret set through AccountSdk.setAuthenticatorParams.
 */
public class AlitaClientHolder {
    private static AlitaClient client;

    public static synchronized AlitaClient getClient() {
        if (client == null) {
            client = new AlitaClient(WebConstants.Host.AuthHost + "v2/", AccountSdk.oauth_client_id,
                    AccountSdk.oauth_client_secret, null);
        }
        return client;
    }
}
