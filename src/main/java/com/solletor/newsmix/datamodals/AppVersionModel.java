/*
 * Gson target for the app-version response; getStatus reads the flag, false when "status" is
 * absent, and getAppVersion reads the version string, null when absent.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersionModel {
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("app_version")
    @Expose
    private String appVersion;

    public boolean getStatus() {
        return status;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
