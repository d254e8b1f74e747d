/*
 * Gson envelope holding one status and one data value, read from the exact keys "Status" and
 * "Data"; an absent key leaves its field null. To deserialize, a caller needs a TypeToken naming
 * both type arguments, because erasure hides them at runtime.
 */
package com.ixlalor.tv.library.account.result;

import com.google.gson.annotations.SerializedName;

public final class Result2<Status,Data> {

    @SerializedName("Status")
    private Status status;
    @SerializedName("Data")
    private Data data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Null fields print as the word null.
        sb.append("Result: ").append("Status = ").append(status).append(", Data = ").append(data);
        return sb.toString();
    }
}
