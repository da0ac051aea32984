package com.aldetia.davision;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BildirimServisiTest {

    private final Application uygulama = RuntimeEnvironment.getApplication();
    private final BildirimServisi servis = Robolectric.setupService(BildirimServisi.class);
    private final ShadowNotificationManager yonetici =
            shadowOf(uygulama.getSystemService(NotificationManager.class));

    private static Bundle paket(String... ciftler) {
        Bundle paket = new Bundle();
        for (int i = 0; i < ciftler.length; i += 2) paket.putString(ciftler[i], ciftler[i + 1]);
        return paket;
    }

    /** İletiyi Firebase'in yaptığı gibi servise verir. */
    private void ilet(Bundle paket) {
        servis.onMessageReceived(new RemoteMessage(paket));
    }

    /** Önceki bildirimleri kaldırıp iletiyi verir; gösterilen tek bildirimi döndürür. */
    private Notification gonder(Bundle paket) {
        uygulama.getSystemService(NotificationManager.class).cancelAll();
        ilet(paket);
        return yonetici.getAllNotifications().get(0);
    }

    private static String baslik(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static String metin(Notification n) {
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void duzIleti_bildirimOlurVeDokununcaSayfayiAcar() {
        Notification n = gonder(paket("baslik", "Kapı", "metin", "Kapı açık kaldı",
                "tur", "cevrimdisi", "url", "/panel/olay/3"));
        assertEquals("Kapı", baslik(n));
        assertEquals("Kapı açık kaldı", metin(n));
        assertEquals("alarm", n.getChannelId());

        Intent dokunma = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AnaEkran.class.getName(), dokunma.getComponent().getClassName());
        AnaEkran ekran = Robolectric.buildActivity(AnaEkran.class, dokunma).setup().get();
        assertEquals("https://panel.ornek.example/panel/olay/3", AnaEkranTest.web(ekran).getUrl());
    }

    @Test
    public void bildirimBlogu_veKanalSecimi() {
        Bundle ust = paket("title", "Üst başlık", "channelId", "alarm");
        Bundle p = paket("baslik", "Alt", "metin", "Veri metni", "kanal", "genel");
        p.putBundle("notification", ust);
        Notification n = gonder(p);
        assertEquals("Üst başlık", baslik(n));
        assertEquals("Veri metni", metin(n));
        assertEquals("alarm", n.getChannelId());

        // kanal, turdan önce gelir; bilinmeyen kanal genele düşer.
        assertEquals("genel", gonder(paket("kanal", "x", "tur", "alarm")).getChannelId());
        Notification bos = gonder(paket());
        assertEquals("DA Vision", baslik(bos));
        assertEquals("genel", bos.getChannelId());
    }

    @Test
    public void ayniEtiketOncekininYerineGecer() {
        ilet(paket("baslik", "Bir", "etiket", "kapi"));
        ilet(paket("baslik", "İki", "etiket", "kapi"));
        assertEquals(1, yonetici.getAllNotifications().size());
        assertEquals("İki", baslik(yonetici.getNotification("kapi", 1)));
        ilet(paket("baslik", "Üç"));
        assertEquals(2, yonetici.getAllNotifications().size());
    }

    @Test
    public void sifreliIcerikCozulur_bozuksaGenelUyari() throws Exception {
        // Sunucu, köprünün yayımladığı anahtarlara şifreler.
        JSONObject anahtar = new JSONObject(BildirimServisi.genelAnahtarJson(uygulama));
        byte[] ileti = SifreTest.sifrele(
                "{\"baslik\":\"Gizli\",\"metin\":\"Sıcaklık yüksek\",\"tur\":\"alarm\"}\u0002"
                        .getBytes(StandardCharsets.UTF_8),
                Base64.decode(anahtar.getString("p256dh"), Base64.URL_SAFE),
                Base64.decode(anahtar.getString("auth"), Base64.URL_SAFE));
        Notification n = gonder(paket("s", Base64.encodeToString(ileti, Base64.DEFAULT),
                "baslik", "Düz"));
        assertEquals("Gizli", baslik(n));
        assertEquals("Sıcaklık yüksek", metin(n));
        assertEquals("alarm", n.getChannelId());

        ileti[ileti.length - 1] ^= 1;
        n = gonder(paket("s", Base64.encodeToString(ileti, Base64.DEFAULT), "baslik", "Düz"));
        assertEquals("DA Vision", baslik(n));
        assertTrue(metin(n).startsWith("Yeni bildirim var."));
    }

    @Test
    public void yeniJetonIsaretlenir() {
        servis.onNewToken("yeni-jeton");
        assertTrue(uygulama.getSharedPreferences("dv", 0).getBoolean("jeton_yenilendi", false));
    }
}
