/*
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers and Google Play services:
 * only getInstance() and getToken(). The token is made at random once per process and handed
 * out through a completed Task of the real play-services-tasks.
 */
package com.google.firebase.messaging;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static final FirebaseMessaging ORNEK = new FirebaseMessaging();

    private String jeton;

    private FirebaseMessaging() {}

    public static FirebaseMessaging getInstance() {
        return ORNEK;
    }

    public synchronized Task<String> getToken() {
        if (jeton == null) {
            byte[] rastgele = new byte[32];
            new SecureRandom().nextBytes(rastgele);
            jeton = Base64.encodeToString(rastgele,
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
        return Tasks.forResult(jeton);
    }
}
