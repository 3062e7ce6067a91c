/*
 * Stand-in for Firebase's FirebaseMessagingService (a push service that cannot be had here): the
 * Service that a push is handed to, through onMessageReceived, and a new token, through
 * onNewToken.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
