/*
 * Gson target for the FAQ list response: a status flag, a message and the Faq pairs in the order
 * the server sends them; the list is null when "faqs" is absent.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqResponseModel {
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("faqs")
    @Expose
    private List<Faq> faqs;

    public boolean getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<Faq> getFaqs() {
        return faqs;
    }
}
