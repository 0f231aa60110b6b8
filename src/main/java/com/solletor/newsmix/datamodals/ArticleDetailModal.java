/*
 * Gson target for a single-article response: the status flag plus one ArticleModal.Article under
 * the "details" key.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArticleDetailModal {
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Null when the response carries no "details" key, because Gson leaves unmatched fields at
     * their defaults.
     */
    @SerializedName("details")
    @Expose
    private ArticleModal.Article details;

    public boolean getStatus() {
        return status;
    }

    public ArticleModal.Article getDetails() {
        return details;
    }
}
