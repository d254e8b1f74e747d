/*
 * Gson envelope pairing a status of any type with a list of items. The status is read from the
 * JSON key "Status" and the list from the lowercase key "data". Gson matches these names
 * case-sensitively, so a body using "Data" leaves the list null.
 */
package com.ixlalor.tv.library.account.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class ListResult2<Status,Data> {

    @SerializedName("Status")
    private Status status;

    @SerializedName("data")
    private ArrayList<Data> data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The list prints through ArrayList.toString, showing each element's own toString, and a
        // missing list prints as null.
        sb.append("Result: ").append("Status = ").append(status).append(", Data = ").append(data);
        return sb.toString();
    }
}
