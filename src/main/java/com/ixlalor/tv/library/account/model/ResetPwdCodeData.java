/*
 * Gson response model for a reset-password code request. It holds a cooling time and a ticket as
 * strings.
 */
package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

public class ResetPwdCodeData implements ResponseData {

    /**
     * Unlike RegisterCodeData these fields have no initialisers, so a key missing from the
     * response leaves the field null.
     */
    @SerializedName("coolingTime")
    private String coolingTime;
    @SerializedName("ticket")
    private String ticket;

    public String getCoolingTime() {
        return coolingTime;
    }

    public void setCoolingTime(String coolingTime) {
        this.coolingTime = coolingTime;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * The label printed is ResetPwdGetVerifyCodeData, not the class name, so search logs for that
     * text.
     */
    @Override
    public String toString() {
        return "ResetPwdGetVerifyCodeData{" +
                "coolingTime='" + coolingTime + '\'' +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}
