package com.ixlalor.tv.library.account.retrofit.gateway;

/**
 * Generic Gateway Response data for general API
 */
public interface ResponseData {
}
