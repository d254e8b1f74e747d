/*
 * Collects paging and filter values for a list request and turns them into a JSON string with
 * Gson, leaving out any value marked unset. The Builder marks unset ints as -1 and unset strings
 * as null, so only the values a caller set reach the JSON.
 */
package com.ixlalor.tv.sharealbum.bean;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class RequestParams {

    private int fileMediaType;
    private int last;
    private String category;
    private int pageSize;
    private String region;

    /**
     * Ints default to 0 here, not -1, so getRequestParams on this instance writes fileMediaType,
     * last and pageSize as 0.
     */
    public RequestParams() {
    }

    public RequestParams(int fileMediaType, int last, String category, int pageSize, String region) {
        this.fileMediaType = fileMediaType;
        this.last = last;
        this.category = category;
        this.pageSize = pageSize;
        this.region = region;
    }

    /**
     * Each int equal to -1 and each null or empty string is skipped; for example, a Builder with
     * only setPageSize(100) yields {"pageSize":100}.
     */
    public String getRequestParams() {
        JsonObject jsonObject = new JsonObject();
        if (fileMediaType != -1) {
            jsonObject.addProperty("fileMediaType", fileMediaType);
        }
        if (last != -1) {
            jsonObject.addProperty("last", last);
        }
        if (!TextUtils.isEmpty(category)) {
            jsonObject.addProperty("category", category);
        }
        if (pageSize != -1) {
            jsonObject.addProperty("pageSize", pageSize);
        }
        if (!TextUtils.isEmpty(region)) {
            jsonObject.addProperty("region", region);
        }
        return jsonObject.toString();
    }

    public static class Builder {
        private int fileMediaType = -1;
        private int last = -1;
        private String category;
        private int pageSize = -1;
        private String region;

        public Builder setFileMediaType(int fileMediaType) {
            this.fileMediaType = fileMediaType;
            return this;
        }

        public Builder setlast(int last) {
            this.last = last;
            return this;
        }

        public Builder setCategory(String category) {
            this.category = category;
            return this;
        }

        public Builder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        /**
         * Each call builds a new instance from the builder's current values.
         */
        public RequestParams create() {
            return new RequestParams(this.fileMediaType, this.last, this.category, this.pageSize, this.region);
        }
    }
}
