/*
 * Robolectric tests of unregistering a registered merchant from the home screen. The confirm
 * helper opens the reset option and the YES/NO dialog, and each test then picks a button. YES must
 * delete every stored Merchant and the registration flag but keep the push token. NO must keep the
 * merchant, and after the server has already dropped the registration, a second YES must show the
 * default error while local data stays.
 */
package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obsania.merchant.common.ExpAlertDialog;
import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.model.network.APIService;
import com.obsania.merchant.model.network.RetrofitClient;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnregisterTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /**
     * Needs an activity that already holds a registration, because it asserts that clear_state_btn
     * reveals resetSubscription. It idles the looper before looking for the dialog so that the
     * dialog is showing, and it returns the dialog's view so the caller chooses the button.
     */
    private static View confirm(MainActivity activity) {
        View home = activity.getCurrentFragment().getView();
        home.findViewById(R.id.clear_state_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.resetSubscription).getVisibility());
        home.findViewById(R.id.resetSubscription).performClick();
        AppHost.idle();
        View dialog = AppHost.dialog(activity).getView();
        assertEquals("NO", AppHost.text(dialog, R.id.firstButton));
        assertEquals("YES", AppHost.text(dialog, R.id.secondButton));
        return dialog;
    }

    @Test
    public void yesUnregistersWipesTheDataAndKeepsThePushToken() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MERCHANT, "Kofi Store");
        String token = AppHost.preference(AppConstants.PROPERTY_FCM_TOKEN);

        confirm(activity).findViewById(R.id.secondButton).performClick();
        View home = activity.getCurrentFragment().getView();
        // Unregistering is asynchronous, so the test polls until the no-QR view appears rather
        // than asserting straight after the click.
        AppHost.waitFor(() -> home.findViewById(R.id.show_when_no_qr).getVisibility() == View.VISIBLE);

        assertTrue(Realm.getDefaultInstance().where(Merchant.class).findAll().isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.resetSubscription).getVisibility());
        // The token read before unregistering must equal the one read after, because wiping the
        // registration must not clear PROPERTY_FCM_TOKEN.
        assertEquals(token, AppHost.preference(AppConstants.PROPERTY_FCM_TOKEN));
        // getAll().get gives null only when the key is removed, not when it is stored as false.
        assertNull(ApplicationController.getInstance().getPreferences().getAll().get(AppConstants.PREFERENCE_IS_QR_REGISTERED));
    }

    @Test
    public void noKeepsTheRegistrationAndAServerRefusalShowsTheError() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MERCHANT, "Kofi Store");
        Merchant merchant = Realm.getDefaultInstance().where(Merchant.class).findAll().get(0);

        View dialog = confirm(activity);
        dialog.findViewById(R.id.firstButton).performClick();
        AppHost.idle();
        assertNotNull(Realm.getDefaultInstance().where(Merchant.class).findAll().get(0));

        // The server no longer knows the registration.
        RetrofitClient.getInstance().create(APIService.class).unregisterDevice("unregister_device_for_vom_notification",
                merchant.getPhoneNumber(), merchant.getSrvrtid()).blockingGet();
        View home = activity.getCurrentFragment().getView();
        home.findViewById(R.id.backdrop).performClick();
        confirm(activity).findViewById(R.id.secondButton).performClick();
        // AppHost.dialog can be null until the failed request's dialog appears, so the null check
        // must come before the title is read.
        AppHost.waitFor(() -> AppHost.dialog(activity) != null
                && "ERROR".equals(AppHost.text(AppHost.dialog(activity).getView(), R.id.title)));

        assertEquals(AppConstants.DEFAULT_ERROR_MSG, AppHost.text(AppHost.dialog(activity).getView(), R.id.body));
        // The refused request leaves the local merchant row in place.
        assertEquals(1, Realm.getDefaultInstance().where(Merchant.class).findAll().size());
    }
}
