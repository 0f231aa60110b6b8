package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataCollectionResponseModal {
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * A String, because it is stored as the "user_id" preference and read back with
     * getStringAttribute.
     */
    @SerializedName("id")
    @Expose
    private String id;

    public boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getId() {
        return id;
    }
}
