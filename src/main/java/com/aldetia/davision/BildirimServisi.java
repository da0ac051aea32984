/*
 * Turns incoming FCM messages into system notifications that open AnaEkran, and keeps the device
 * key set used to read encrypted payloads. When the "s" field is present, the message's data map
 * is replaced by the decrypted JSON from it. anahtar() loads or creates the three stored keys
 * under one lock, and both coz() and the web bridge (through genelAnahtarJson) use it. Tapping a
 * notification sends its "url" extra to AnaEkran, whose hedef() accepts only ALAN addresses.
 */
package com.aldetia.davision;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * FCM bildirimlerini karşılar ve gösterir.
 *
 * İleti alanları:
 *   notification.title/body   → varsa başlık ve metin buradan alınır
 *   data.s                    → şifreli içerik (ÖNCE buna bakılır)
 *   data.baslik/metin/url/tur → şifresiz bilgiler
 *   data.kanal                → bildirim kanalı
 *   data.etiket               → aynı etiketli yeni bildirim öncekinin yerine geçer
 */
public class BildirimServisi extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage alinan) {
        Map<String, String> veri = alinan.getData();
        // Şifreli içerik varsa veriler onun çözülmüş hâlinden alınır.
        if (veri.containsKey("s")) {
            Map<String, String> acik = coz(veri.get("s"));
            if (acik != null) {
                // The decrypted map replaces the data map entirely, so plain fields sent next to
                // "s" are not used.
                veri = acik;
            } else {
                // Çözülemedi: yine de genel bir bildirim göster.
                veri = new HashMap<>();
                veri.put("baslik", "DA Vision");
                veri.put("metin", "Yeni bildirim var. Görmek için dokunun; "
                        + "bildirimleri uygulamadan yeniden açmanız gerekebilir.");
            }
        }

        RemoteMessage.Notification yuk = alinan.getNotification();
        // The notification block takes priority even when an encrypted payload was decrypted; data
        // fields only fill in what it lacks.
        String baslik = yuk != null && yuk.getTitle() != null
                ? yuk.getTitle() : al(veri, "baslik", "DA Vision");
        String icerik = yuk != null && yuk.getBody() != null
                ? yuk.getBody() : al(veri, "metin", "");

        String tur = al(veri, "tur", "");
        String kanal = "genel";
        // Order of precedence is the notification's channel, then data "kanal", then tur. For
        // example, with neither channel set and tur "cevrimdisi", the result is "alarm"; a kanal
        // of "x" ends up as "genel".
        if (yuk != null && yuk.getChannelId() != null) kanal = yuk.getChannelId();
        else if (veri.get("kanal") != null) kanal = veri.get("kanal");
        else if ("alarm".equals(tur) || "cevrimdisi".equals(tur)) kanal = "alarm";
        // Bilinmeyen her kanal adı genel kanala düşer.
        if (!"alarm".equals(kanal)) kanal = "genel";

        String etiket = veri.get("etiket");
        String url = veri.get("url");

        Intent niyet = new Intent(this, AnaEkran.class).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Any url is passed along here; AnaEkran.hedef ignores it unless it points at ALAN.
        if (url != null) niyet.putExtra("url", url);

        int bayrak = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) bayrak |= PendingIntent.FLAG_IMMUTABLE;
        // The mask keeps the low 28 bits, so the value is a nonnegative int. A distinct request
        // code per notification keeps each PendingIntent separate; otherwise, because extras are
        // not part of PendingIntent matching, FLAG_UPDATE_CURRENT would overwrite an earlier
        // notification's url.
        int zaman = (int) (System.currentTimeMillis() & 0x0FFFFFFF);
        PendingIntent dokunma = PendingIntent.getActivity(this, zaman, niyet, bayrak);

        NotificationCompat.Builder gosterici = new NotificationCompat.Builder(this, kanal)
                .setSmallIcon(R.drawable.ic_bildirim)
                .setColor(ContextCompat.getColor(this, R.color.vurgu))
                .setContentTitle(baslik)
                .setContentText(icerik)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(icerik))
                .setAutoCancel(true)
                .setContentIntent(dokunma)
                // Kanalların olmadığı API 26 öncesinde öncelik buradan belirlenir.
                .setPriority("alarm".equals(kanal)
                        ? NotificationCompat.PRIORITY_HIGH
                        : NotificationCompat.PRIORITY_DEFAULT)
                .setCategory("alarm".equals(kanal)
                        ? NotificationCompat.CATEGORY_ALARM
                        : NotificationCompat.CATEGORY_STATUS);

        // Bildirim izni yoksa SecurityException atılabilir.
        try {
            // Tagged notifications share id 1, so a new one with the same tag replaces the old
            // (tag, id) pair. Untagged ones use zaman and stack.
            int kimlik = etiket != null && !etiket.isEmpty()
                    ? 1
                    : zaman;
            NotificationManagerCompat.from(this)
                    .notify(etiket != null && !etiket.isEmpty() ? etiket : null, kimlik, gosterici.build());
        } catch (SecurityException yok) {
            // izin yok; hiçbir şey gösterme
        }
    }

    // anahtar() okuma ve üretimini eşzamanlı çağrılara karşı korur.
    private static final Object KILIT = new Object();

    /** Cihaz anahtarlarını okur; yoksa üretip kaydeder. Hata olursa null. */
    static byte[][] anahtar(Context baglam) {
        // The lock is static, so within the process two callers cannot both generate and write a
        // new key set.
        synchronized (KILIT) {
            // Anahtarlar ayrı bir tercih dosyasında saklanır.
            SharedPreferences tercihler =
                    baglam.getSharedPreferences("dv_sifre", MODE_PRIVATE);
            try {
                String oz = tercihler.getString("oz", null), ge = tercihler.getString("ge", null),
                        au = tercihler.getString("au", null);
                // All three entries must be present. If any is missing, a new set is generated and
                // all three are rewritten.
                if (oz != null && ge != null && au != null) {
                    return new byte[][]{
                            Base64.decode(oz, Base64.NO_WRAP), Base64.decode(ge, Base64.NO_WRAP),
                            Base64.decode(au, Base64.NO_WRAP)};
                }
                byte[][] anahtarlar = Sifre.yeniAnahtar();
                // commit(): yeni anahtarlar hemen diske yazılsın.
                tercihler.edit()
                        .putString("oz", Base64.encodeToString(anahtarlar[0], Base64.NO_WRAP))
                        .putString("ge", Base64.encodeToString(anahtarlar[1], Base64.NO_WRAP))
                        .putString("au", Base64.encodeToString(anahtarlar[2], Base64.NO_WRAP))
                        .commit();
                return anahtarlar;
            } catch (Exception hata) {
                return null; // anahtar yok; çözülemeyen içerik sessizce atlanır
            }
        }
    }

    /** Sunucuya verilecek genel anahtar ve auth değeri (JSON); hata olursa boş. */
    static String genelAnahtarJson(Context baglam) {
        byte[][] anahtarlar = anahtar(baglam);
        if (anahtarlar == null) return "";
        try {
            JSONObject nesne = new JSONObject();
            // p256dh holds Sifre.nokta applied to the second key, and auth holds the third key.
            // Both are URL-safe Base64 without padding or line breaks.
            nesne.put("p256dh", Base64.encodeToString(Sifre.nokta(anahtarlar[1]),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            nesne.put("auth", Base64.encodeToString(anahtarlar[2],
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            return nesne.toString();
        } catch (Exception hata) {
            return "";
        }
    }

    private Map<String, String> coz(String zarf) {
        byte[][] anahtarlar = anahtar(this);
        if (anahtarlar == null || zarf == null) return null;
        try {
            // The envelope is read with DEFAULT Base64, unlike the URL-safe encoding used for the
            // published key values.
            byte[] ham = Base64.decode(zarf, Base64.DEFAULT);
            JSONObject nesne = new JSONObject(
                    Sifre.coz(ham, anahtarlar[0], anahtarlar[1], anahtarlar[2]));
            Map<String, String> sonuc = new HashMap<>();
            Iterator<String> adlar = nesne.keys();
            while (adlar.hasNext()) {
                String ad = adlar.next();
                // optString turns non-string values into text; for example, a number 5 becomes
                // "5".
                sonuc.put(ad, nesne.optString(ad));
            }
            return sonuc;
        } catch (Exception hata) {
            return null; // çözülemedi
        }
    }

    @Override
    public void onNewToken(String jeton) {
        // Yalnızca jetonun yenilendiği işaretlenir.
        getSharedPreferences("dv", MODE_PRIVATE).edit().putBoolean("jeton_yenilendi", true).apply();
    }

    /**
     * Only a missing or null value falls back to yedek; an empty string is returned as it is.
     */
    private static String al(Map<String, String> veri, String anahtar, String yedek) {
        String deger = veri.get(anahtar);
        return deger != null ? deger : yedek;
    }
}
