/*
 * Registers two notification channels when the application process starts: onCreate calls
 * kanallariKur, which builds a high-importance channel with vibration and lights and a
 * default-importance channel, each with names and descriptions from string resources.
 */
package com.aldetia.davision;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class Uygulama extends Application {

    /** Yüksek öncelikli bildirimler (alarm) için kanal. */
    public static final String KANAL_ALARM = "alarm";
    /** Sıradan bildirimler için kanal. */
    public static final String KANAL_GENEL = "genel";

    @Override
    public void onCreate() {
        super.onCreate();
        kanallariKur();
    }

    // Bildirim kanallarını (yalnızca Oreo ve üzeri) kurar.
    private void kanallariKur() {
        // Notification channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager yn = getSystemService(NotificationManager.class);
        // With no NotificationManager available, channel setup is skipped.
        if (yn == null) return;
        NotificationChannel alarm = new NotificationChannel(KANAL_ALARM,
                getString(R.string.kanal_alarm), NotificationManager.IMPORTANCE_HIGH);
        alarm.setDescription(getString(R.string.kanal_alarm_aciklama));
        alarm.enableVibration(true);
        alarm.enableLights(true);
        alarm.setLightColor(getColor(R.color.vurgu));
        NotificationChannel genel = new NotificationChannel(KANAL_GENEL,
                getString(R.string.kanal_genel), NotificationManager.IMPORTANCE_DEFAULT);
        genel.setDescription(getString(R.string.kanal_genel_aciklama));
        // Code that posts notifications must use these same ids, KANAL_ALARM or KANAL_GENEL.
        yn.createNotificationChannel(alarm);
        yn.createNotificationChannel(genel);
    }
}
