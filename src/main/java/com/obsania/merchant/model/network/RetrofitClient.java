/*
 * Builds the Retrofit for AppConstants.API_URL on first use and hands back that same instance on
 * every later call.
 */
package com.obsania.merchant.model.network;

import com.obsania.merchant.AppConstants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit for the merchant API, with Gson bodies and RxJava 2 calls.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * Synchronized so that two threads calling it first at the same time cannot build two clients.
     */
    public static synchronized Retrofit getInstance() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConstants.API_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
