/*
 * Holds state the whole app shares. It keeps a static handle to itself, the default
 * SharedPreferences, and whichever activity was last set as current. It also offers message
 * dialogs, phone-number helpers and a random-code generator. While registered, the SMS receiver
 * pulls a digit code from incoming texts and writes it into the verificationCodeEditText of the
 * current activity, so activities must keep setCurrentActivity up to date for it to work.
 */
package com.obsania.merchant.controller;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.obsania.merchant.R;
import com.obsania.merchant.common.ExpAlertDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's Application: preferences, the current activity, the shared message dialogs, phone
 * number helpers and the SMS receiver that fills in the verification code.
 */
public class ApplicationController extends Application {

    /**
     * The alphabet for randomString: 62 characters, letters in both cases and digits.
     */
    private static final String CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * The first run of 4 to 8 digits in an SMS is taken as the verification code.
     */
    private static final Pattern VERIFICATION_CODE = Pattern.compile("\\b(\\d{4,8})\\b");

    /**
     * Null until onCreate has run, so getInstance can return null before the Application is
     * created.
     */
    private static ApplicationController instance;
    private Activity currentActivity;
    private SharedPreferences preferences;

    /**
     * Scans each message in the broadcast. When a message holds a 4–8 digit run and the current
     * activity has the code field, that run is written into the field. With several matching
     * messages, the last one wins.
     */
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                Matcher matcher = VERIFICATION_CODE.matcher(message.getMessageBody());
                // Null when no activity is current or when its layout has no verification field;
                // the message is then skipped.
                EditText codeField = currentActivity == null ? null
                        : currentActivity.findViewById(R.id.verificationCodeEditText);
                if (matcher.find() && codeField != null) {
                    codeField.setText(matcher.group(1));
                }
            }
        }
    };

    public static ApplicationController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Every preference helper below uses this instance, so none of them may run before
        // onCreate.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setPreferencesFor(String key, String value) {
        // apply() writes to disk in the background, but later reads through preferences see the
        // new value at once.
        preferences.edit().putString(key, value).apply();
    }

    public void setPreferencesFor(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getPreferencesFor(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void resetPreferences() {
        // Removes every key in the default preferences, not just the ones these helpers set.
        preferences.edit().clear().apply();
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Empty string rather than null when the package lookup fails.
            return "";
        }
    }

    public void displayErrorMessage(String message, Context context) {
        displayMessage("ERROR", message, context);
    }

    public void displaySuccessMessage(String message, Context context) {
        displayMessage("SUCCESS", message, context);
    }

    public void displayNotificationMessage(String message, Activity activity) {
        displayMessage("NOTICE", message, activity);
    }

    /**
     * Each call builds and shows a new dialog on the given context. OK only dismisses it.
     */
    private void displayMessage(String title, String message, Context context) {
        new ExpAlertDialog.Builder(context)
                .setTextTitle(title)
                .setBody(message)
                .setPositiveButtonText("OK")
                .setOnPositiveClicked((view, dialog) -> dialog.dismiss())
                .build()
                .show();
    }

    /**
     * The device's country as an upper-case ISO region: the SIM's, else the network's, else "".
     */
    public static String getUserCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephonyManager.getSimCountryIso();
        if (StringUtils.isEmpty(country)) {
            country = telephonyManager.getNetworkCountryIso();
        }
        // Locale.US keeps the upper-casing independent of the device language.
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * The number in E.164 form for the region, or its plain digits when it cannot be parsed.
     */
    public String cleanPhoneNumber(String phoneNumber, String region) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // Parses against the region when the number has no leading "+", and yields "+", the
            // country code and the national digits.
            return phoneUtil.format(phoneUtil.parse(phoneNumber, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            // Fallback keeps only the digits, e.g. "(024) 123-4567" becomes "0241234567".
            return phoneNumber.replaceAll("[^0-9]", "");
        }
    }

    /**
     * Each character is drawn on its own from CODE_CHARACTERS with SecureRandom. Length 0 gives
     * "", and a negative length makes the StringBuilder constructor throw.
     */
    public String randomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        return builder.toString();
    }

    public void registerSmsReciever() {
        // Must be paired with unregsterSmsReciever. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(smsReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void unregsterSmsReciever() {
        unregisterReceiver(smsReceiver);
    }
}
