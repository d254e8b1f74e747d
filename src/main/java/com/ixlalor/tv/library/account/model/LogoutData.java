/*
 * Response type for logout that has no fields and exists only to satisfy ResponseData.
 */
package com.ixlalor.tv.library.account.model;

import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

public class LogoutData implements ResponseData {

    public LogoutData() {
    }
}
