/*
 * Gson response model for an image-code request. It holds a ticket and the image content as one
 * string from "imageCodesByteStr". It implements ResponseData so the gateway layer can treat it as
 * a response body type.
 */
package com.ixlalor.tv.library.account.model;

import com.google.gson.annotations.SerializedName;
import com.ixlalor.tv.library.account.retrofit.gateway.ResponseData;

public class GetImageCodeData implements ResponseData {

    @SerializedName("ticket")
    private String ticket;
    @SerializedName("imageCodesByteStr")
    private String imageCodesByteStr;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getImageCodesByteStr() {
        return imageCodesByteStr;
    }

    public void setImageCodesByteStr(String imageCodesByteStr) {
        this.imageCodesByteStr = imageCodesByteStr;
    }

    /**
     * Prints both fields as they are, so the full image string appears wherever this object is
     * logged.
     */
    @Override
    public String toString() {
        return "GetImageCodeData{" +
                "ticket='" + ticket + '\'' +
                ", imageCodesByteStr='" + imageCodesByteStr + '\'' +
                '}';
    }
}
