/*
 * Request body carrying a token plus the device sn and uuid. The constructor reads both values
 * from the first stored account row through AccountStore, so an empty account table passes empty
 * strings to the PublicModel base.
 */
package com.ixlalor.tv.library.account.retrofit;

import com.ixlalor.tv.library.account.persist.store.AccountStore;
import com.ixlalor.tv.library.account.retrofit.gateway.PublicModel;

public class UserRequestModel extends PublicModel {
    /**
     * Stays null until setToken is called.
     */
    private String token;

    public UserRequestModel() {
        super(AccountStore.getInstance().getAccountField("sn"),
                AccountStore.getInstance().getAccountField("uuid"));
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
