/*
 * Stand-in for Firebase's messaging service base class: a Service whose onMessageReceived and
 * onNewToken the host calls with each message and each new token. Nothing binds to it.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage ileti) {}

    public void onNewToken(String jeton) {}

    @Override
    public IBinder onBind(Intent niyet) {
        return null;
    }
}
