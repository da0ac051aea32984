/*
 * Static one-line forwarders to platform calls: a permission check, a permission request and a
 * rationale query on AnaEkran; color and system-service lookups on Uygulama; and
 * NotificationChannel construction. The no-argument m() has an empty body.
 */
package com.aldetia.davision;

import android.app.NotificationChannel;

public final class AnaEkran$$ExternalSyntheticApiModelOutline0 {
    public static int m(AnaEkran ekran, String s) {
        return ekran.checkSelfPermission(s);
    }

    public static int m(Uygulama uygulama, int i) {
        return uygulama.getColor(i);
    }

    public static NotificationChannel m(String s, CharSequence sequence, int i) {
        return new NotificationChannel(s, sequence, i);
    }

    public static Object m(Uygulama uygulama, Class c) {
        return uygulama.getSystemService(c);
    }

    public static void m() {
    }

    public static void m(AnaEkran ekran, String[] ss, int i) {
        ekran.requestPermissions(ss, i);
    }

    public static boolean m_2(AnaEkran ekran, String s) {
        return ekran.shouldShowRequestPermissionRationale(s);
    }
}
