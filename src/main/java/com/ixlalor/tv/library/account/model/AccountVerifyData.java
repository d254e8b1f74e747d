/*
 * Gson-mapped result carrying three string fields from JSON keys "data", "defaultData" and "page".
 */
package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;

public class AccountVerifyData extends AbstractResultData{

    @SerializedName("data")
    private String data;

    @SerializedName("defaultData")
    private String defaultData;

    @SerializedName("page")
    private String page;

    /**
     * Overrides the parent's accessor so callers typed as AbstractResultData get this class's own
     * "data" string.
     */
    @Override
    public String getData() {
        return data;
    }


    public void setData(String data) {
        this.data = data;
    }

    public String getDefaultData() {
        return defaultData;
    }


    public void setDefaultData(String defaultData) {
        this.defaultData = defaultData;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }
}
