/*
 * Stand-in for Firebase's FirebaseApp, which these machines cannot have: only getApps(Context).
 * The default app exists when the app's google_app_id string resource is set and not empty, as a
 * real build gets it from its Firebase configuration.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private static final FirebaseApp VARSAYILAN = new FirebaseApp();

    private FirebaseApp() {}

    public static List<FirebaseApp> getApps(Context baglam) {
        int kimlik = baglam.getResources()
                .getIdentifier("google_app_id", "string", baglam.getPackageName());
        boolean var = kimlik != 0 && !baglam.getString(kimlik).isEmpty();
        return var ? Collections.singletonList(VARSAYILAN) : Collections.emptyList();
    }
}
