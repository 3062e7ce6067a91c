/*
 * Walks the registration screens after a QR scan: the phone step with its checks, permission
 * request and resend, the code step and the stored Merchant, a registration answered after the
 * screen is gone, replacing a merchant, an SMS filling the code, and choosing a calling code.
 * Numbers reach the server as the calling code followed by the number without its leading zero.
 */
package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Telephony;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.obsania.merchant.common.ProgressBarDialog;
import com.obsania.merchant.common.countrypicker.CountryPicker;
import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.views.subscribe.SubscribeFragment;

import io.realm.Realm;
import io.realm.RealmResults;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    /**
     * Returns the TextInputLayout's error as a string, or null when none is set.
     */
    private static String error(MainActivity activity, int inputLayout) {
        CharSequence error = ((TextInputLayout) activity.findViewById(inputLayout)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Expects an ExpAlertDialog to be showing and reads its body.
     */
    private static String dialogBody(MainActivity activity) {
        return AppHost.text(AppHost.dialog(activity).getView(), R.id.body);
    }

    @Test
    public void phoneStepChecksTheNumberSendsTheCodeAndResends() throws Exception {
        MainActivity activity = AppHost.start();
        SubscribeFragment subscribe = AppHost.openSubscribe(activity, R.id.register_app_home, AppHost.MERCHANT, "Kofi Store");
        EditText phone = activity.findViewById(R.id.phoneNumberEditText);
        assertEquals("+233", AppHost.text(activity.findViewById(R.id.phone_number_layout), R.id.phoneCodeTextView));

        activity.findViewById(R.id.nextBtn).performClick();
        // An empty number fails the field check on the spot, as does the short "123" below.
        assertEquals("Please enter a valid phone number", error(activity, R.id.phoneNumberInputLayout));
        phone.setText("123");
        activity.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please enter a valid phone number", error(activity, R.id.phoneNumberInputLayout));

        // openSubscribe granted every permission, so READ_SMS is taken back here to make Next ask
        // for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_SMS);
        phone.setText("024 123 4567");
        activity.findViewById(R.id.nextBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_SMS, request.requestedPermissions[0]);
        // Granting it lets the step go on; the code step appears only after the server answers,
        // hence waitFor.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.waitFor(() -> "codeLayout".equals(subscribe.getCurrentView()));

        activity.findViewById(R.id.resendCodeTextView).performClick();
        AppHost.waitFor(() -> AppHost.dialog(activity) != null);
        // Resend reuses the entered number: "024 123 4567" loses its spaces and leading zero and
        // gains +233, giving +233241234567.
        assertEquals("An activation code was sent to " + AppHost.PHONE, dialogBody(activity));
        AppHost.dialog(activity).dismiss();
        phone.setText("");
        activity.findViewById(R.id.resendCodeTextView).performClick();
        AppHost.waitFor(() -> AppHost.dialog(activity) != null);
        // Resend reads the field again, so an emptied field shows this notice.
        assertEquals("A mobile number is required", dialogBody(activity));

        activity.onBackPressed();
        // Back on the code step returns to the phone step instead of leaving the screen.
        assertEquals("phoneLayout", subscribe.getCurrentView());
    }

    @Test
    public void codeStepChecksTheCodeRegistersAndHomeFetchesThePayments() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.scanAndEnterPhone(activity, R.id.register_app_home, AppHost.MERCHANT, "Kofi Store");
        EditText code = activity.findViewById(R.id.verificationCodeEditText);

        activity.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please enter your verification code", error(activity, R.id.verificationCodeInputLayout));
        code.setText("0000000");
        activity.findViewById(R.id.nextBtn).performClick();
        AppHost.waitFor(() -> AppHost.dialog(activity) != null);
        assertEquals("The verification code is not valid", dialogBody(activity));
        // A wrong code is refused by the server: the dialog reports it and the field gets its own
        // error as well.
        assertEquals("Please enter a valid verification code", error(activity, R.id.verificationCodeInputLayout));
        AppHost.dialog(activity).dismiss();

        AppHost.enterCode(activity, "Kofi Store");
        Merchant merchant = Realm.getDefaultInstance().where(Merchant.class).findAll().get(0);
        assertEquals(AppHost.PHONE, merchant.getPhoneNumber());
        assertEquals(AppHost.MERCHANT, merchant.getMerchant_service_srvrtid());
        // getShownDialogs also keeps closed dialogs, so this shows a progress dialog appeared at
        // some point during registration.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressBarDialog));
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void aRegistrationAnsweredAfterTheScreenIsGoneIsStored() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.scanAndEnterPhone(activity, R.id.register_app_home, AppHost.MERCHANT, "Kofi Store");
        ((EditText) activity.findViewById(R.id.verificationCodeEditText)).setText(AppHost.server.lastActivationCode(AppHost.PHONE));
        activity.findViewById(R.id.nextBtn).performClick();

        // The activity is torn down right after submitting, before the server's answer is handled.
        AppHost.mainController.pause().stop().destroy();
        // The Merchant still gets saved, so the answer is handled without its screen.
        AppHost.waitFor(() -> !Realm.getDefaultInstance().where(Merchant.class).findAll().isEmpty());
    }

    @Test
    public void registeringAnotherMerchantUnregistersTheStoredOne() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MERCHANT, "Kofi Store");
        // On the registered Home the scan button is register_app.
        AppHost.scanAndEnterPhone(activity, R.id.register_app, AppHost.MANY_PAYMENTS_MERCHANT, "Busy Shop");
        AppHost.enterCode(activity, "Busy Shop");
        RealmResults<Merchant> merchants = Realm.getDefaultInstance().where(Merchant.class).findAll();
        assertEquals(1, merchants.size());
        assertEquals(AppHost.MANY_PAYMENTS_MERCHANT, merchants.get(0).getMerchant_service_srvrtid());
    }

    @Test
    public void anIncomingSmsFillsInTheCode() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.scanAndEnterPhone(activity, R.id.register_app_home, AppHost.MERCHANT, "Kofi Store");
        // An SMS-DELIVER from +233241234567 saying "Your code is 482913".
        byte[] pdu = new BigInteger("0100040C9132231432547600006221114100000013D9775D0E1ABFC965507A0EA2E164B9D80C", 16)
                .toByteArray();
        // BigInteger drops leading zero bytes, so the hex starts with one extra byte that
        // copyOfRange cuts off, keeping the PDU's own first bytes; the extras follow the layout
        // Telephony.Sms.Intents.getMessagesFromIntent reads.
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{Arrays.copyOfRange(pdu, 1, pdu.length)})
                .putExtra("format", "3gpp");

        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        AppHost.idle();
        // The broadcast alone fills the code field; nothing is typed.
        assertEquals("482913", ((EditText) activity.findViewById(R.id.verificationCodeEditText)).getText().toString());
    }

    @Test
    public void countryPickerSearchesAndSetsTheCallingCode() throws Exception {
        MainActivity activity = AppHost.start();
        AppHost.openSubscribe(activity, R.id.register_app_home, AppHost.MERCHANT, "Kofi Store");

        activity.findViewById(R.id.phoneCodeRelativeLayout).performClick();
        AppHost.idle();
        CountryPicker picker = (CountryPicker) activity.getSupportFragmentManager().findFragmentByTag("Select a Phone Code");
        ((EditText) picker.getView().findViewById(R.id.country_picker_search)).setText("nigeria");
        ListView countries = picker.getView().findViewById(R.id.country_picker_listview);
        AppHost.idle();
        // The search text "nigeria" narrows the list to one entry, at position 0.
        assertEquals(1, countries.getAdapter().getCount());
        countries.performItemClick(countries.getChildAt(0), 0, 0);
        AppHost.idle();

        // Choosing the entry sets the calling code shown beside the number.
        assertEquals("+234", AppHost.text(activity.findViewById(R.id.phone_number_layout), R.id.phoneCodeTextView));
        EditText phone = activity.findViewById(R.id.phoneNumberEditText);
        phone.setText("08031234567");
        activity.findViewById(R.id.nextBtn).performClick();
        // "08031234567" under +234 reaches the server as +2348031234567, so the test waits for the
        // code made for that number.
        AppHost.waitFor(() -> AppHost.server.lastActivationCode("+2348031234567") != null);
    }
}
