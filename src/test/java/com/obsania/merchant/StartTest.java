/*
 * Checks what the app shows right after the launcher start, with no merchant registered: Home, the
 * push token, the Play services notice and the first-run tutorial.
 */
package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obsania.merchant.views.home.HomeFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void splashOpensHomeAndStoresThePushToken() {
        MainActivity activity = AppHost.start();

        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // The push token is stored by the time the start finishes, without any registration.
        assertNotNull(AppHost.preference(AppConstants.PROPERTY_FCM_TOKEN));
    }

    @Test
    public void outdatedPlayServicesShowsItsFixAndKeepsTheApp() {
        // deviceStatus is static, so it changes what this start sees; the finally block restores
        // SUCCESS so later tests start normally.
        GoogleApiAvailability.deviceStatus = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        try {
            MainActivity activity = AppHost.start();

            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // The update dialog shows over the app, which stays open instead of finishing.
            assertFalse(activity.isFinishing());
        } finally {
            GoogleApiAvailability.deviceStatus = ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void unregisteredHomeShowsTheScanPromptAndTutorial() {
        MainActivity activity = AppHost.start();
        View home = activity.getCurrentFragment().getView();

        // Without a merchant only the scan prompt shows; the app bar and the payments content stay
        // hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.show_when_no_qr).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.apb).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.content_view).getVisibility());
        // The tutorial overlay shows on this first start, and hideCurrent removes it.
        assertTrue(FancyShowCaseView.isVisible(activity));

        FancyShowCaseView.hideCurrent(activity);
        assertFalse(FancyShowCaseView.isVisible(activity));
    }
}
