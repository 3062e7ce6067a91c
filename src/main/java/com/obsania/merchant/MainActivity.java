/*
 * Hosts the merchant app's fragments in one container, starting with the home screen, and handles
 * Firebase Cloud Messaging token registration and Google Play Services checks. onCreate registers
 * the activity with ApplicationController, requests a token that is saved in preferences when it
 * arrives, and commits HomeFragment. onResume reads the saved token back only after Play Services
 * is confirmed available. Because the token request is asynchronous, the first read may get the
 * empty default. Back presses are routed by the fragment currently in the container.
 */
package com.obsania.merchant;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.views.home.HomeFragment;
import com.obsania.merchant.views.subscribe.SubscribeFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import me.toptas.fancyshowcase.FancyShowCaseView;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code passed to the Play Services error dialog for its resolution result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    String fcmToken;
    private Dialog dialog;

    /**
     * This flag is written and read only through the accessors at the end of this class.
     */
    private boolean isImmediateRegister;

    /**
     * Returns false when Play Services is unavailable. A user-resolvable error shows the error
     * dialog, and any other finishes the activity.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                dialog = googleApiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
                dialog.show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ApplicationController.getInstance().setCurrentActivity(this);

        // Token retrieval runs asynchronously; the success listener writes the token under
        // PROPERTY_FCM_TOKEN for onResume to read.
        registerForFCM();

        HomeFragment fragment = HomeFragment.newInstance();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        // The home fragment goes on the back stack, but onBackPressed finishes the activity from
        // it rather than popping it, so the container is never left empty.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void registerForFCM() {

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(instanceIdResult -> {
            String fcm_token = instanceIdResult.getToken();
            ApplicationController.getInstance().setPreferencesFor(AppConstants.PROPERTY_FCM_TOKEN, fcm_token);
            Log.e("Register FCM ", "token received");
        }).addOnFailureListener(e -> {

        });
    }

    @Override
    protected void onResume() {

        if (checkPlayServices()) {
            // An empty string is returned when no token has been stored yet.
            fcmToken = ApplicationController.getInstance().getPreferencesFor(AppConstants.PROPERTY_FCM_TOKEN, "");
        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        // Any showcase overlay still visible is removed before the activity pauses.
        if (FancyShowCaseView.isVisible(this)) {
            FancyShowCaseView.hideCurrent(this);
        }

        super.onPause();
    }

    public Fragment getCurrentFragment() {

        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Override
    public void onBackPressed() {

        Fragment currentFragment = getCurrentFragment();
        // In SubscribeFragment, back from the view named codeLayout returns to the phone-number
        // step instead of leaving; any other view, or a null one, uses default back handling.
        if (currentFragment instanceof SubscribeFragment) {
            String visibileView = ((SubscribeFragment) currentFragment).getCurrentView();
            if (visibileView != null) {
                if (visibileView.equalsIgnoreCase("codeLayout")) {
                    ((SubscribeFragment) currentFragment).routeToPhoneNumber();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }

        } else if (currentFragment instanceof HomeFragment) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void setIsImmediateRegsiter(boolean isImmediateRegsiter) {

        this.isImmediateRegister = isImmediateRegsiter;
    }

    public boolean getIsImmediateRegister() {

        return isImmediateRegister;
    }
}
