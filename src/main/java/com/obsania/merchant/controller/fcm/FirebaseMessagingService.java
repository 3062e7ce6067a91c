/*
 * Receives Firebase Cloud Messaging callbacks for the merchant app. Each incoming data message
 * becomes a Transaction, which is stored in the default Realm unless a row with the same srvrtid
 * already exists. The message is then shown as a high-priority notification and, for type "7",
 * passed to the home screen if it is showing. Each token refresh reads the stored Merchant row and
 * posts the new token, together with the previously saved one, to the server through Retrofit and
 * RxJava. sendTokenToServer puts the token in newToken before subscribing, and updateObserver
 * reads it back when the server answers.
 */
package com.obsania.merchant.controller.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.obsania.merchant.AppConstants;
import com.obsania.merchant.MainActivity;
import com.obsania.merchant.R;
import com.obsania.merchant.controller.ApplicationController;
import com.obsania.merchant.model.Merchant;
import com.obsania.merchant.model.NetworkResponse;
import com.obsania.merchant.model.Transaction;
import com.obsania.merchant.model.network.APIService;
import com.obsania.merchant.model.network.RetrofitClient;
import com.obsania.merchant.views.home.HomeFragment;
import com.google.firebase.messaging.RemoteMessage;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Passed to the builder and, on API 26 and later, used to create the channel; the two uses
     * must match for the notification to land in that channel.
     */
    public final String NOTIFICATION_CHANNEL_ID = "obsania_id_01";
    private Transaction transaction;
    /**
     * Reset to false before every scan, so a match found for an earlier message does not block the
     * next one.
     */
    private boolean isDuplicate = false;
    private String newToken;
    /**
     * One observer is shared by every token update. On status "0" the new token becomes the saved
     * PROPERTY_FCM_TOKEN preference. On any other status, or on an error, the old value stays, so
     * the next refresh sends that old value as deviceID again.
     */
    private SingleObserver<NetworkResponse> updateObserver = new SingleObserver<NetworkResponse>() {
        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onSuccess(NetworkResponse networkResponse) {
            disposable.dispose();
            if (networkResponse.getStatus().equals("0")) {
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PROPERTY_FCM_TOKEN, newToken);
            }
        }

        @Override
        public void onError(Throwable e) {
            disposable.dispose();
        }
    };
    private Disposable disposable;

    public FirebaseMessagingService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        sendNotification(remoteMessage);
    }

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        // Firebase calls this when it issues a new registration token; the server update runs
        // asynchronously, so the log line runs before any answer arrives.
        sendTokenToServer(newToken);
        Log.e("FCM ChangeToken ", "token refreshed");
    }

    /**
     * Saves the parsed message unless its srvrtid is already stored, then builds and posts the
     * notification in either case, duplicates included.
     */
    private void sendNotification(RemoteMessage remoteMessage) {

        transaction = new Transaction();

        if (remoteMessage.getData() != null) {
            // A missing key leaves that field null; type is kept only in memory, because
            // Transaction marks it @Ignore.
            transaction.setType(remoteMessage.getData().get("type"));
            transaction.setMessage(remoteMessage.getData().get("message"));
            transaction.setSrvrtid(remoteMessage.getData().get("srvrtid"));
            transaction.setName(remoteMessage.getData().get("name"));
            transaction.setPan(remoteMessage.getData().get("pan"));
            transaction.setAmount(remoteMessage.getData().get("amount"));
            transaction.setCcy(remoteMessage.getData().get("ccy"));
            transaction.setImg_url(remoteMessage.getData().get("img_url"));
            transaction.setStatus(remoteMessage.getData().get("status"));
            transaction.setDate(remoteMessage.getData().get("date"));
            transaction.setMemo(remoteMessage.getData().get("memo"));

            isDuplicate = false;
            // Transaction.equals matches on srvrtid alone, so a known srvrtid with a different
            // amount or status still counts as a duplicate.
            List<Transaction> transactions = getTransactionsFromDB();
            for (Transaction storedTransaction : transactions) {
                if (storedTransaction.equals(transaction)) {
                    isDuplicate = true;
                }
            }
            if (!isDuplicate) {
                Realm realm = Realm.getDefaultInstance();
                // executeTransaction commits the insert, or rolls it back if the lambda throws;
                // the lambda reads the transaction field.
                realm.executeTransaction(realm1 -> realm1.insert(transaction));
                realm.close();
            }
        }

        Intent resultIntent = this.getPackageManager().getLaunchIntentForPackage("com.obsania.merchant");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, which opens the app's launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String messageBody = remoteMessage.getData().get("message");
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle("obsaNia Merchant")
                        .setContentText(messageBody)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setSmallIcon(R.mipmap.ic_launcher_round)
                        .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26 on; creating the channel again with the
        // same id on each message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "obsaNia Merchant Notification", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setVibrationPattern(new long[]{0, 100, 100, 0, 100, 100});
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        notificationBuilder
                .setContentIntent(pendingIntent);

        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; a fresh id makes each
        // message post its own notification unless two ids collide.
        int notificationId = new Random().nextInt(8999) + 1000;
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(notificationId /* ID of notification */, notification);

        if (remoteMessage.getData() != null) {
            Context context = ApplicationController.getInstance().getCurrentActivity();
            // compareIgnoreCase returns 0 only for an equal string, so a message with no type
            // never reaches the home screen.
            if (context != null && StringUtils.compareIgnoreCase(remoteMessage.getData().get("type"), "7") == 0) {
                // let the home fragment react if it is currently shown
                try {
                    // If the current activity is not a MainActivity, the cast throws and the catch
                    // below logs it.
                    MainActivity mainActivity = (MainActivity) context;
                    if (mainActivity != null) {
                        Fragment fragment = mainActivity.getCurrentFragment();
                        if (fragment instanceof HomeFragment) {
                            HomeFragment homeFragment = (HomeFragment) fragment;
                            // onMessageReceived runs off the main thread, so the fragment callback
                            // is posted to the UI thread.
                            homeFragment.getActivity().runOnUiThread(homeFragment::onReceiveNotification);
                        }
                    }
                } catch (Exception e) {
                    Log.d("error", e.getLocalizedMessage());
                }
            }
        }

    }

    /**
     * Takes srvrtid and phone number from the first stored Merchant, or sends empty strings if
     * none is stored; both are read as Strings before realm.close().
     */
    private void sendTokenToServer(String newToken) {
        this.newToken = newToken;
        APIService apiService = RetrofitClient.getInstance().create(APIService.class);
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Merchant> results = realm
                .where(Merchant.class)
                .findAll();
        String srvrtid = "";
        String phoneNumber = "";
        if (results != null && !results.isEmpty()) {
            srvrtid = results.get(0).getSrvrtid();
            phoneNumber = results.get(0).getPhoneNumber();
        }
        realm.close();

        String version = ApplicationController.getInstance().getAppVersion();
        // deviceID is the token saved by the last successful update, or "" the first time.
        String deviceID = ApplicationController.getInstance().getPreferencesFor(AppConstants.PROPERTY_FCM_TOKEN, "");

        // The request runs on the IO scheduler, and updateObserver's callbacks run on the main
        // thread.
        apiService.updateDeviceToken("update_device_token_for_vom_notification", srvrtid, version, AppConstants.APPID, deviceID, newToken, phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updateObserver);
    }

    private List<Transaction> getTransactionsFromDB() {
        // date is a String, so this order is lexicographic, not chronological. The rows are copied
        // out, so they stay readable once the instance is closed.
        Realm realm = Realm.getDefaultInstance();
        // sendNotification scans every row, so the sort order does not change the duplicate check.
        List<Transaction> transactions = realm.copyFromRealm(realm.where(Transaction.class).sort("date", Sort.DESCENDING).findAll());
        realm.close();
        return transactions;
    }
}
