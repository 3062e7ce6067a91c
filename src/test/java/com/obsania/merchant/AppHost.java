package com.obsania.merchant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obsania.merchant.common.ExpAlertDialog;
import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.views.home.HomeFragment;
import com.obsania.merchant.views.scan.ScanFragment;
import com.obsania.merchant.views.subscribe.SubscribeFragment;
import com.squareup.picasso.PicassoProvider;

import io.realm.Realm;
import merchantapi.MerchantApiServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part, as Android and the outside parts do it: the merchant API stand-in on
 * 127.0.0.1 (with the setting pointing the app at it), Picasso's provider, and the start from the
 * launcher. The payments file has merchant 4111111111111111 (with a picture) paid today, yesterday
 * and earlier, and merchant 4012888888881881 paid 25 times.
 */
public class AppHost {

    public static final String MERCHANT = "4111111111111111";
    public static final String MANY_PAYMENTS_MERCHANT = "4012888888881881";
    public static final String PHONE = "+233241234567";
    public static MerchantApiServer server;
    /** The last MainActivity that start() opened, for its lifecycle. */
    public static ActivityController<MainActivity> mainController;

    public static synchronized void setUp() throws Exception {
        if (server == null) {
            File folder = Files.createTempDirectory("payments").toFile();
            File payments = new File(folder, "payments.json");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            long day = 24L * 60 * 60 * 1000;
            StringBuilder json = new StringBuilder("[");
            json.append(payment(MERCHANT, "T1", "Ama Mensah", format.format(new Date()), "")).append(',');
            json.append(payment(MERCHANT, "T2", "Kofi Boateng", format.format(new Date(System.currentTimeMillis() - day)), "")).append(',');
            json.append(payment(MERCHANT, "T3", "Esi Owusu", "2024-03-05 10:15:00", "face.png"));
            for (int i = 10; i < 35; i++) {
                json.append(',').append(payment(MANY_PAYMENTS_MERCHANT, "P" + i, "Payer " + i, "2025-01-01 10:" + i + ":00", ""));
            }
            Files.write(payments.toPath(), json.append(']').toString().getBytes(StandardCharsets.UTF_8));
            Files.copy(new File("src/main/res/drawable/visa.png").toPath(), new File(folder, "face.png").toPath());
            // The merchant's picture, not square, unlike the visa placeholder.
            Files.copy(new File("src/main/res/drawable/scan.png").toPath(), new File(folder, MERCHANT + ".png").toPath());
            server = new MerchantApiServer(payments, 0);
            System.setProperty("merchant.api.url", server.getUrl());
        }
        // As on Android, an error handed to the main thread's handler ends the app, and so the test.
        Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> {
            throw new AssertionError("The app crashed", error);
        });
        Robolectric.setupContentProvider(PicassoProvider.class, "com.obsania.merchant.com.squareup.picasso");
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
    }

    private static String payment(String merchant, String id, String name, String date, String image) {
        return String.format("{\"merchant_service_srvrtid\":\"%s\",\"srvrtid\":\"%s\",\"name\":\"%s\",\"pan\":\"4000****1234\","
                + "\"status\":\"SUCCESS\",\"amount\":\"12.50\",\"ccy\":\"GHS\",\"img_url\":\"%s\",\"date\":\"%s\",\"memo\":\"Goods\"}",
                merchant, id, name, image, date);
    }

    /**
     * Starts the app from its launcher activity and follows the intent it starts.
     */
    public static MainActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return mainController.get();
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS);
    }

    /** From Home with the permissions granted: the scan button, then the merchant's QR code. */
    public static SubscribeFragment openSubscribe(MainActivity activity, int scanButton, String merchantId, String name) {
        grantPermissions();
        activity.findViewById(scanButton).performClick();
        idle();
        ((ScanFragment) activity.getCurrentFragment()).analyseQRData(qr(merchantId, name));
        idle();
        return (SubscribeFragment) activity.getCurrentFragment();
    }

    /** Opens the subscribe screen, enters the phone number and waits for the code step. */
    public static SubscribeFragment scanAndEnterPhone(MainActivity activity, int scanButton, String merchantId, String name)
            throws InterruptedException {
        SubscribeFragment subscribe = openSubscribe(activity, scanButton, merchantId, name);
        ((EditText) activity.findViewById(R.id.phoneNumberEditText)).setText("024 123 4567");
        activity.findViewById(R.id.nextBtn).performClick();
        waitFor(() -> "codeLayout".equals(subscribe.getCurrentView()));
        return subscribe;
    }

    /** Enters the activation code the server made and waits for Home to show the merchant. */
    public static void enterCode(MainActivity activity, String name) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.verificationCodeEditText)).setText(server.lastActivationCode(PHONE));
        activity.findViewById(R.id.nextBtn).performClick();
        waitFor(() -> activity.getCurrentFragment() instanceof HomeFragment
                && name.equals(text(activity.getCurrentFragment().getView(), R.id.merchant_name)));
    }

    /** Starts the app and registers the merchant through its screens. */
    public static MainActivity register(String merchantId, String name) throws InterruptedException {
        MainActivity activity = start();
        scanAndEnterPhone(activity, R.id.register_app_home, merchantId, name);
        enterCode(activity, name);
        return activity;
    }

    /** Runs the main looper, with a frame's time for layout and animations. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Lets the main looper run until the condition holds, as answers arrive from the server.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    /** The ExpAlertDialog shown last, or null. */
    public static ExpAlertDialog dialog(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(ExpAlertDialog.TAG);
        return fragment != null && fragment.isAdded() ? (ExpAlertDialog) fragment : null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The mVisa QR text of a merchant in Accra, with its CRC. */
    public static String qr(String merchantId, String name) {
        return withCrc("000201" + "010211" + tag("02", merchantId) + "52045812" + "5303936" + "5802GH"
                + tag("59", name) + tag("60", "Accra"));
    }

    /** The tags followed by the CRC tag, 63, with its CRC-16/CCITT-FALSE. */
    public static String withCrc(String tags) {
        String data = tags + "6304";
        int crc = 0xFFFF;
        for (byte b : data.getBytes(StandardCharsets.US_ASCII)) {
            crc ^= (b & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
            }
        }
        return data + String.format("%04X", crc);
    }

    public static String tag(String tag, String value) {
        return tag + String.format("%02d", value.length()) + value;
    }

    public static String preference(String key) {
        return ApplicationController.getInstance().getPreferencesFor(key, null);
    }
}
