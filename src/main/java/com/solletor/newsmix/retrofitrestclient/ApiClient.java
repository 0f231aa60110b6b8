package com.solletor.newsmix.retrofitrestclient;

import android.os.Handler;
import android.os.Looper;

import com.solletor.newsmix.utils.TelenorConstants;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the news API, built on first use.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    /**
     * Callbacks are posted to the main looper, because callers touch views in them (Retrofit 2.9
     * picks its main-thread executor only on a Dalvik VM).
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(TelenorConstants.BASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
