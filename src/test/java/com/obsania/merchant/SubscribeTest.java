package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.views.subscribe.SubscribeFragment;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void phoneStepChecksTheNumberAndSendsTheCode() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.grantPermissions();
        activity.findViewById(R.id.register_app_home).performClick();
        AppHost.idle();
        ((com.obsania.merchant.views.scan.ScanFragment) activity.getCurrentFragment())
                .analyseQRData(AppHost.qr(AppHost.MERCHANT, "Kofi Store"));
        AppHost.idle();
        assertEquals("+233", AppHost.text(activity.getWindow().getDecorView(), R.id.phoneCodeTextView));

        activity.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please enter a valid phone number",
                ((android.support.design.widget.TextInputLayout) activity.findViewById(R.id.phoneNumberInputLayout)).getError());
    }

    @Test
    public void codeStepRegistersAndHomeFetchesThePayments() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MERCHANT, "Kofi Store");

        Merchant merchant = Realm.getDefaultInstance().where(Merchant.class).findAll().get(0);
        assertEquals("Kofi Store", merchant.getMerchant_service_name());
        assertEquals(AppHost.PHONE, merchant.getPhoneNumber());
        AppHost.waitFor(() -> ((android.support.v7.widget.RecyclerView) activity.findViewById(R.id.recyclerview))
                .getAdapter().getItemCount() == 6);
    }
}
