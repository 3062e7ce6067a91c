/*
 * Feeds payment pushes and a token change to the app's FirebaseMessagingService after registering,
 * then checks Realm, notifications, the Home list and the stored token.
 */
package com.obsania.merchant;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.obsania.merchant.controller.fcm.FirebaseMessagingService;
import com.obsania.merchant.model.Transaction;
import com.google.firebase.messaging.RemoteMessage;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() throws Exception {
        AppHost.setUp();
    }

    @Test
    public void aPaymentPushIsStoredOnceNotifiedAndRefreshesHome() throws Exception {
        MainActivity activity = AppHost.register(AppHost.MERCHANT, "Kofi Store");
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 6);
        Map<String, String> data = new HashMap<>();
        data.put("type", "7");
        data.put("message", "You received GHS 3.00 from Yaw");
        data.put("srvrtid", "T9");
        data.put("name", "Yaw Asante");
        data.put("amount", "3.00");
        data.put("ccy", "GHS");
        data.put("date", "2024-03-05 11:00:00");
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        // Counting open Realm instances first lets the later assertion show the handler closes
        // every instance it opens.
        int openRealms = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());

        service.onMessageReceived(new RemoteMessage(data));
        // The same payment twice: the second is not stored again but still raises a notification.
        service.onMessageReceived(new RemoteMessage(data));
        AppHost.idle();

        assertEquals(openRealms, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
        // Three payments from the server plus T9, stored once, give 4.
        assertEquals(4, Realm.getDefaultInstance().where(Transaction.class).findAll().size());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        // T9 falls on 5 March 2024, which already has a header, so the list grows by one row only,
        // from 6 to 7.
        assertEquals(7, list.getAdapter().getItemCount());

        // A date without its time is listed under its day, with no time.
        data.put("srvrtid", "T10");
        data.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        service.onMessageReceived(new RemoteMessage(data));
        AppHost.idle();
        // Today's header already exists, so T10 adds only a row, giving 8.
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void aNewTokenIsSentAndStoredWhenTheServerTakesIt() throws Exception {
        AppHost.register(AppHost.MERCHANT, "Kofi Store");
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);

        service.onNewToken("new-device-token");
        // The token is stored only after the server answers, so the test waits for the preference
        // instead of asserting at once.
        AppHost.waitFor(() -> "new-device-token".equals(AppHost.preference(AppConstants.PROPERTY_FCM_TOKEN)));
    }
}
