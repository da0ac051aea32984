/*
 * Checks that creating the Application sets up both notification channels: "alarm" at high
 * importance with vibration and lights, and "genel" at default importance without vibration. Names
 * and descriptions come from string resources.
 */
package com.aldetia.davision;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UygulamaTest {

    @Test
    public void acilistaBildirimKanallariKurulur() {
        // Robolectric uygulamayı manifestteki adıyla kurar ve onCreate'i çağırır.
        Application uygulama = RuntimeEnvironment.getApplication();
        assertTrue(uygulama instanceof Uygulama);
        NotificationManager yn = uygulama.getSystemService(NotificationManager.class);

        // getNotificationChannel returns null for a channel that was never created, so a missing
        // channel ends the test with a NullPointerException rather than a failed assertion.
        NotificationChannel alarm = yn.getNotificationChannel("alarm");
        assertEquals(uygulama.getString(R.string.kanal_alarm), alarm.getName());
        assertEquals(uygulama.getString(R.string.kanal_alarm_aciklama), alarm.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, alarm.getImportance());
        assertTrue(alarm.shouldVibrate());
        assertTrue(alarm.shouldShowLights());

        NotificationChannel genel = yn.getNotificationChannel("genel");
        assertEquals(uygulama.getString(R.string.kanal_genel), genel.getName());
        assertEquals(uygulama.getString(R.string.kanal_genel_aciklama), genel.getDescription());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, genel.getImportance());
        assertFalse(genel.shouldVibrate());
    }
}
