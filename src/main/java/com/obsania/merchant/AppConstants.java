package com.obsania.merchant;

import android.os.Build;

public class AppConstants {

    public static final String APIVERSION = "4.0";
    public static final String APPID = "ANDROID";
    public static final String APP_NAME = "MERCHANTAPP";
    private static final String URL_PREFIX = "https://";
    /**
     * Base URL for API calls. getImageUrl appends IMAGE_URL_PREFIX with no separator, so this
     * trailing slash is needed. The system property merchant.api.url points the app at another
     * server.
     */
    public static final String API_URL = System.getProperty("merchant.api.url", URL_PREFIX + "merchant.example/");
    public static final String IMAGE_URL_PREFIX = "website";
    /**
     * The device's OS release string, not the app's own version.
     */
    public static final String APP_VERSION = Build.VERSION.RELEASE;
    /**
     * Preference key under which MainActivity stores the FCM token.
     */
    public static final String PROPERTY_FCM_TOKEN = "fcm_device_id";
    public static final String PREFERENCE_IS_QR_REGISTERED = "PREFERENCE_IS_QR_REGISTERED";

    public static final int HISTORY_LIST_ITEMS_PER_PAGE = 20;

    public static String getImageUrl() {
        return API_URL + IMAGE_URL_PREFIX;
    }

    public static final String DEFAULT_ERROR_MSG = "Sorry we are unable to complete your request. Please try again later.";
}
