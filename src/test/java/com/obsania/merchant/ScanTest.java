/*
 * Drives the scan screen: the permission request and its refusal, the flash toggle, and scanned
 * text, valid or not. Each test starts the app unregistered and reaches ScanFragment through
 * Home's scan button.
 */
package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ImageView;

import com.obsania.merchant.views.home.HomeFragment;
import com.obsania.merchant.views.scan.ScanFragment;
import com.obsania.merchant.views.subscribe.SubscribeFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /**
     * Granting the permissions first lets the scan button open ScanFragment at once, with no
     * request in between.
     */
    private static ScanFragment openScan(MainActivity activity) {
        AppHost.grantPermissions();
        activity.findViewById(R.id.register_app_home).performClick();
        AppHost.idle();
        return (ScanFragment) activity.getCurrentFragment();
    }

    @Test
    public void scanAsksForThePermissionsAndARefusalShowsTheNotice() {
        MainActivity activity = AppHost.start();
        activity.findViewById(R.id.register_app_home).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Nothing was granted in this test, so the click only requested the permissions; the
        // answer holds four refusals, as many as grantPermissions grants.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                        PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppHost.idle();

        assertEquals("We require your permission to access the camera and enable the scan feature",
                AppHost.text(AppHost.dialog(activity).getView(), R.id.body));
        // A refusal leaves the app on Home.
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }

    @Test
    public void flashButtonTogglesTheTorchIconOrSaysThereIsNoFlash() {
        MainActivity activity = AppHost.start();
        ScanFragment scan = openScan(activity);
        ImageView flash = activity.findViewById(R.id.toggle_flash);

        // Until the flash feature is set below, the device reports no flash, so this click shows
        // the notice.
        flash.performClick();
        AppHost.idle();
        assertEquals("Your device currently does not support flashlight",
                AppHost.text(AppHost.dialog(activity).getView(), R.id.body));
        AppHost.dialog(activity).dismiss();

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        flash.performClick();
        // getCreatedFromResId names the resource behind the drawable, so each click is shown to
        // swap between the on and off icons.
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.back).performClick();
        AppHost.idle();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // The fragment may still be leaving when this runs, so being removed counts as much as
        // being gone.
        assertTrue(scan.isRemoving() || !scan.isAdded());
    }

    @Test
    public void aValidCodeOpensSubscribeAndAnInvalidOneSaysSo() throws Exception {
        MainActivity activity = AppHost.start();
        ScanFragment scan = openScan(activity);

        scan.analyseQRData("not a QR code");
        AppHost.idle();
        assertEquals("Invalid QR Code.", AppHost.text(AppHost.dialog(activity).getView(), R.id.body));
        AppHost.dialog(activity).getView().findViewById(R.id.positive).performClick();
        AppHost.idle();
        // The positive button closes the dialog, so no ExpAlertDialog is found after.
        assertNull(AppHost.dialog(activity));

        String qr = AppHost.qr(AppHost.MERCHANT, "Kofi Store");
        scan.analyseQRData(qr);
        AppHost.idle();
        SubscribeFragment subscribe = (SubscribeFragment) activity.getCurrentFragment();
        // Subscribe gets the raw scanned text and, as a JSON string, the parsed fields, among them
        // the merchant name from tag 59.
        assertEquals(qr, subscribe.getArguments().getString("scanRawData"));
        JSONObject parsed = new JSONObject(subscribe.getArguments().getString("scanParsedData"));
        assertEquals("Kofi Store", parsed.getString("merchantName"));
        assertEquals("1", parsed.getString("type"));
    }
}
