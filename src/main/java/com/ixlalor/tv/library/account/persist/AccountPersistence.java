/*
 * Declares the account-state operations shared by the combined account manager and the
 * AccountManager-backed store.
 */
package com.ixlalor.tv.library.account.persist;

public interface AccountPersistence {

    boolean isLogin();

    String getAccessToken();

    void clearAccounts();

    String getAccountName();

    String getAccountField(String name);

    void setAccountField(String name, String value);
}
