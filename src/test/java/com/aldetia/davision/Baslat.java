/*
 * Builds its launch intent from the adres system property, or the launcher intent when that is
 * missing or empty. It resolves the activity class through the package manager, starts that class
 * by reflection, and prints the layers through the AnaEkranTest helpers. It has no assertions, so
 * the run fails only when a step throws, for example when nothing resolves the intent.
 */
package com.aldetia.davision;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Başlatıcı: uygulamayı başlatıcının yaptığı gibi açar (-Dadres=… verilirse o adres VIEW
 * bağlantısı olarak gider) ve ekranda görüneni yazar. Çalıştırma komutu README'de.
 */
@RunWith(RobolectricTestRunner.class)
public class Baslat {

    @Test
    public void baslat() throws Exception {
        Application uygulama = RuntimeEnvironment.getApplication();
        String adres = System.getProperty("adres");
        Intent niyet = adres == null || adres.isEmpty()
                ? uygulama.getPackageManager().getLaunchIntentForPackage(uygulama.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(adres)).setPackage(uygulama.getPackageName());
        // The activity class comes from intent resolution rather than a fixed class, so the
        // printout shows which screen a link really opens.
        String sinif = uygulama.getPackageManager().resolveActivity(niyet, 0).activityInfo.name;
        Activity ekran = Robolectric.buildActivity(
                Class.forName(sinif).asSubclass(Activity.class), niyet).setup().get();

        ViewGroup kok = AnaEkranTest.kok(ekran);
        WebView web = AnaEkranTest.web(ekran);
        System.out.println("Uygulama: " + uygulama.getClass().getName() + ", ekran: " + sinif);
        System.out.println("Yüklenen adres: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("Kullanıcı aracısı: " + web.getSettings().getUserAgentString());
        // Katmanlar alttan üste: web görünümü, hata kutusu, açılış.
        String[] adlar = {"web görünümü (alt)", "hata kutusu (orta)", "açılış (üst)"};
        // Index i follows the layer order of kok, so the names must follow that order.
        for (int i = 0; i < adlar.length; i++) {
            boolean gorunur = kok.getChildAt(i).getVisibility() == View.VISIBLE;
            System.out.println(adlar[i] + ": " + (gorunur ? "görünür" : "gizli"));
        }
    }
}
