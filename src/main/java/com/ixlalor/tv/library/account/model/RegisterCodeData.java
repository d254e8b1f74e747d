/*
 * Gson response model for a registration code request. It keeps a ticket and a cooling time, both
 * as strings.
 */
package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

public class RegisterCodeData implements ResponseData {

    /**
     * The field initialisers run because the class has an implicit no-arg constructor for Gson to
     * use. When a key is absent from the JSON, its getter returns "" instead of null.
     */
    @SerializedName("ticket")
    private String ticket = "";
    @SerializedName("coolingTime")
    private String coolingTime = "";

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getCoolingTime() {
        return coolingTime;
    }

    public void setCoolingTime(String coolingTime) {
        this.coolingTime = coolingTime;
    }

    /**
     * Quotes both values, so an empty field shows as '' in logs.
     */
    @Override
    public String toString() {
        return "RegisterCodeData{" +
                "ticket='" + ticket + '\'' +
                ", coolingTime='" + coolingTime + '\'' +
                '}';
    }
}
