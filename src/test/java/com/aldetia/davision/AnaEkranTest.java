/*
 * Robolectric tests that start the AnaEkran activity with launcher, VIEW or url-extra intents and
 * check what it loads and shows. Each test reaches into the content view, which holds the WebView,
 * the error box and the splash view in that order. It then calls the WebViewClient,
 * WebChromeClient, download listener and DVAndroid bridge directly, and checks loaded URLs,
 * evaluated JavaScript, started intents and toasts. The kok and web helpers are also used by
 * Baslat and BildirimServisiTest, so changing the layer order breaks those as well.
 */
package com.aldetia.davision;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnaEkranTest {

    /**
     * The address a plain launch is expected to load; the link tests build their expected URLs by
     * appending a path or fragment to it.
     */
    private static final String BASLANGIC = "https://panel.ornek.example/panel/";
    private final Application uygulama = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, resume and visible, so the WebView exists and its first loadUrl
     * has happened before any assertion.
     */
    private ActivityController<AnaEkran> ac(Intent niyet) {
        return Robolectric.buildActivity(AnaEkran.class, niyet).setup();
    }

    /**
     * The launcher intent carries neither data nor a url extra, so the expected first load is
     * BASLANGIC.
     */
    private ActivityController<AnaEkran> baslat() {
        return ac(uygulama.getPackageManager().getLaunchIntentForPackage(uygulama.getPackageName()));
    }

    /**
     * Child 0 of android.R.id.content is the view the activity set as its content; the cast throws
     * ClassCastException if that view stops being a ViewGroup.
     */
    static ViewGroup kok(Activity ekran) {
        return (ViewGroup) ((ViewGroup) ekran.findViewById(android.R.id.content)).getChildAt(0);
    }

    static WebView web(Activity ekran) {
        return (WebView) kok(ekran).getChildAt(0);
    }

    /**
     * A dynamic proxy: getUrl returns the parsed address and every other method returns
     * anaCerceve, so only getUrl and boolean methods such as isForMainFrame may be called on it.
     */
    private static WebResourceRequest istek(String adres, boolean anaCerceve) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (o, yontem, a) -> yontem.getName().equals("getUrl") ? Uri.parse(adres) : anaCerceve);
    }

    /**
     * The main looper is paused under Robolectric, so advancing its clock is what runs posted and
     * delayed work; bekle(0) runs only the work that is already due.
     */
    private static void bekle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void anaEkran_webGorunumuKurulurVeAcilisKalkar() {
        AnaEkran ekran = baslat().get();
        ViewGroup kok = kok(ekran);
        WebView web = web(ekran);
        // Three layers: the WebView, the error box (hidden) and the splash (shown until the first
        // page finishes).
        assertEquals(3, kok.getChildCount());
        assertEquals(View.GONE, kok.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, kok.getChildAt(2).getVisibility());

        WebSettings ayar = web.getSettings();
        assertTrue(ayar.getJavaScriptEnabled());
        assertFalse(ayar.getAllowFileAccess());
        assertFalse(ayar.getAllowContentAccess());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ayar.getMixedContentMode());
        assertEquals(100, ayar.getTextZoom());
        // The page can detect the app by this user agent suffix.
        assertTrue(ayar.getUserAgentString().endsWith(" DAVisionApp/1.0"));
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(web));
        // The bridge is registered before the first load, so the start page can reach it.
        assertNotNull(shadowOf(web).getJavascriptInterface("DVAndroid"));
        assertEquals(BASLANGIC, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, BASLANGIC);
        // The splash must be gone within 500 ms of onPageFinished; a longer hide delay or fade
        // would fail here.
        bekle(500);
        assertEquals(View.GONE, kok.getChildAt(2).getVisibility());
    }

    @Test
    public void acilis_sayfaYuklenmeseDe8SaniyedeKalkar() {
        // No page ever finishes in this test, so only a timeout can hide the splash: still visible
        // at 7000 ms and gone by 8500 ms.
        View acilis = kok(baslat().get()).getChildAt(2);
        bekle(7000);
        assertEquals(View.VISIBLE, acilis.getVisibility());
        bekle(1500);
        assertEquals(View.GONE, acilis.getVisibility());
    }

    @Test
    public void gelenBaglanti_kokYolBaslangicAdresineParcasiylaGider() {
        Intent niyet = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://panel.ornek.example/panel/?a=1#olay=3"));
        // The VIEW intent has to resolve to AnaEkran through the manifest's intent filter before
        // the load is checked.
        assertEquals(AnaEkran.class.getName(),
                uygulama.getPackageManager().resolveActivity(niyet, 0).activityInfo.name);
        // The query "?a=1" is dropped but the fragment "#olay=3" is kept on the start address.
        assertEquals(BASLANGIC + "#olay=3", shadowOf(web(ac(niyet).get())).getLastLoadedUrl());
    }

    @Test
    public void gelenBaglanti_urlEki() {
        // A path-only extra is resolved against the panel origin: "/panel/rapor" becomes BASLANGIC
        // + "rapor".
        Intent yol = new Intent().putExtra("url", "/panel/rapor");
        assertEquals(BASLANGIC + "rapor", shadowOf(web(ac(yol).get())).getLastLoadedUrl());
        // An extra pointing at another host is not loaded; the start address is loaded instead.
        Intent yabanci = new Intent().putExtra("url", "https://kotu.example/panel/");
        assertEquals(BASLANGIC, shadowOf(web(ac(yabanci).get())).getLastLoadedUrl());
    }

    @Test
    public void acikkenBildirimeDokunma() {
        ActivityController<AnaEkran> denetim = baslat();
        ShadowWebView web = shadowOf(web(denetim.get()));

        // While the activity is open, a new link is first offered to the page through
        // window.dvBaglantiAc.
        denetim.newIntent(new Intent().putExtra("url", BASLANGIC + "#olay=5"));
        assertTrue(web.getLastEvaluatedJavascript().contains("window.dvBaglantiAc("));
        // The answer "true" means the page handled the link, so loadUrl is not called and the last
        // load stays BASLANGIC.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertEquals(BASLANGIC, web.getLastLoadedUrl());
        // The answer "false" makes the activity fall back to loading the link itself.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(BASLANGIC + "#olay=5", web.getLastLoadedUrl());

        denetim.newIntent(new Intent().putExtra("url", BASLANGIC));
        // #olay=5'teyken koşulsuz reload eski adresi yüklerdi; reload yalnızca adres aynıysa çalışır.
        assertEquals("(function(u){location.replace(u);if(location.href===u)location.reload();})("
                + JSONObject.quote(BASLANGIC) + ")", web.getLastEvaluatedJavascript());
        // The start-address case ran only JavaScript, so the last loadUrl is unchanged.
        assertEquals(BASLANGIC + "#olay=5", web.getLastLoadedUrl());

        // No callback is answered here, yet the path link is loaded, so this case needs no reply
        // from the page.
        denetim.newIntent(new Intent().putExtra("url", "/panel/rapor"));
        assertEquals(BASLANGIC + "rapor", web.getLastLoadedUrl());
    }

    @Test
    public void panelDisiBaglantilarDisariAcilir() {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        WebViewClient istemci = shadowOf(web).getWebViewClient();
        ShadowActivity golge = shadowOf(ekran);

        // A panel address stays in the WebView: the method returns false and no activity starts.
        assertFalse(istemci.shouldOverrideUrlLoading(web, istek(BASLANGIC + "rapor", true)));
        assertNull(golge.getNextStartedActivity());

        // Addresses off the panel return true and open in an outside app through a BROWSABLE VIEW
        // intent.
        assertTrue(istemci.shouldOverrideUrlLoading(web, istek("https://baska.example/a", true)));
        Intent niyet = golge.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, niyet.getAction());
        assertTrue(niyet.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://baska.example/a", niyet.getDataString());

        // An APK under the panel path is sent out even with an upper-case extension.
        assertTrue(istemci.shouldOverrideUrlLoading(web, istek(BASLANGIC + "dl/App.APK", true)));
        assertEquals(BASLANGIC + "dl/App.APK", golge.getNextStartedActivity().getDataString());

        // tel: links become ACTION_DIAL without the BROWSABLE category.
        assertTrue(istemci.shouldOverrideUrlLoading(web, istek("tel:+905551112233", true)));
        niyet = golge.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, niyet.getAction());
        assertFalse(niyet.hasCategory(Intent.CATEGORY_BROWSABLE));

        // Downloads are also handed to an outside VIEW intent.
        shadowOf(web).getDownloadListener().onDownloadStart(BASLANGIC + "rapor.pdf", "", "", "", 1);
        assertEquals(BASLANGIC + "rapor.pdf", golge.getNextStartedActivity().getDataString());
    }

    @Test
    public void disariAcacakUygulamaYoksaUyari() {
        WebView web = web(baslat().get());
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, the case the activity has to catch.
        shadowOf(uygulama).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient()
                .shouldOverrideUrlLoading(web, istek("https://baska.example/", true)));
        // The link is still reported as handled (true), and the user gets the acilamadi toast
        // instead.
        assertEquals(uygulama.getString(R.string.acilamadi), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cevrimdisi_hataKutusuVeYenidenDene() {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        WebViewClient istemci = shadowOf(web).getWebViewClient();
        ViewGroup kutu = (ViewGroup) kok(ekran).getChildAt(1);

        // Resim ya da betik hatası sayfayı kapatmaz.
        istemci.onReceivedError(web, istek(BASLANGIC + "logo.png", false), null);
        istemci.onPageFinished(web, BASLANGIC);
        assertEquals(View.GONE, kutu.getVisibility());

        istemci.onPageStarted(web, BASLANGIC, null);
        // A main-frame error between onPageStarted and onPageFinished shows the error box; the
        // null error argument must be tolerated.
        istemci.onReceivedError(web, istek(BASLANGIC, true), null);
        istemci.onPageFinished(web, BASLANGIC);
        assertEquals(View.VISIBLE, kutu.getVisibility());
        assertEquals(uygulama.getString(R.string.baglanti_yok_baslik),
                ((TextView) kutu.getChildAt(0)).getText().toString());
        assertEquals(uygulama.getString(R.string.baglanti_yok_metin),
                ((TextView) kutu.getChildAt(1)).getText().toString());

        // Child 2 of the error box is the retry button; on a panel page it reloads once.
        kutu.getChildAt(2).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        istemci.onPageFinished(web, BASLANGIC);
        assertEquals(View.GONE, kutu.getVisibility());

        // Off the panel, retry loads BASLANGIC instead of reloading the foreign page.
        web.loadUrl("https://baska.example/");
        kutu.getChildAt(2).performClick();
        assertEquals(BASLANGIC, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void geriTusu_sayfaGecmisVePanel() {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        ShadowWebView golge = shadowOf(web);

        // Back is first offered to the page as window.dvGeri(); the answer "true" means the page
        // consumed it.
        ekran.onBackPressed();
        assertTrue(golge.getLastEvaluatedJavascript().contains("window.dvGeri()"));
        golge.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(ekran.isFinishing());

        // This address is outside the /panel/ path, so after a "false" answer the WebView history
        // is used and goBack is called once.
        web.loadUrl("https://panel.ornek.example/yardim");
        golge.setCanGoBack(true);
        ekran.onBackPressed();
        golge.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, golge.getGoBackInvocations());
        assertFalse(ekran.isFinishing());

        // Inside the panel, a "false" answer finishes the activity even though canGoBack is still
        // true, so the goBack count stays 1.
        web.loadUrl(BASLANGIC + "rapor");
        ekran.onBackPressed();
        golge.getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, golge.getGoBackInvocations());
        assertTrue(ekran.isFinishing());
    }

    @Test
    public void geriTusu_hataKutusuAcikkenCikar() {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        // While the error box is up, back finishes at once and no JavaScript is evaluated.
        shadowOf(web).getWebViewClient().onReceivedError(web, istek(BASLANGIC, true), null);
        ekran.onBackPressed();
        assertTrue(ekran.isFinishing());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void tamEkranVideo() {
        AnaEkran ekran = baslat().get();
        ViewGroup kok = kok(ekran);
        WebChromeClient krom = shadowOf(web(ekran)).getWebChromeClient();
        View video = new View(ekran);
        boolean[] gizlendi = new boolean[2];

        // The full-screen view goes on top as child 3, above the splash.
        krom.onShowCustomView(video, () -> gizlendi[0] = true);
        assertSame(video, kok.getChildAt(3));
        // A second custom view while one is shown is refused: its hide callback runs at once and
        // the child count stays 4.
        krom.onShowCustomView(new View(ekran), () -> gizlendi[1] = true);
        assertTrue(gizlendi[1]);
        assertEquals(4, kok.getChildCount());

        // Back closes the full-screen view and calls its hide callback instead of finishing.
        ekran.onBackPressed();
        assertEquals(3, kok.getChildCount());
        assertTrue(gizlendi[0]);
        assertFalse(ekran.isFinishing());
    }

    @Test
    public void yasamDongusu_donmeDuraklatmaVeKapanis() {
        ActivityController<AnaEkran> denetim = baslat();
        // A history entry is added so the test can tell a restored state apart from a fresh load.
        shadowOf(web(denetim.get())).pushEntryToHistory(BASLANGIC + "rapor");

        // After recreate, the new WebView's URL has to be the restored entry, not the launcher's
        // start address.
        denetim.recreate();
        WebView yeni = web(denetim.get());
        // Başlatıcı niyetiyle baştan yüklense başlangıç adresi olurdu.
        assertEquals(BASLANGIC + "rapor", yeni.getUrl());

        denetim.pause();
        assertTrue(shadowOf(yeni).wasOnPauseCalled());
        // Destroy removes the DVAndroid bridge and destroys the WebView.
        denetim.stop().destroy();
        assertNull(shadowOf(yeni).getJavascriptInterface("DVAndroid"));
        assertTrue(shadowOf(yeni).wasDestroyCalled());
    }

    /**
     * onPageStarted sets the page the bridge judges, so each bridge test first fakes a start on
     * the address it needs.
     */
    private static AnaEkran.Kopru kopru(WebView web, String adres) {
        shadowOf(web).getWebViewClient().onPageStarted(web, adres, null);
        return (AnaEkran.Kopru) shadowOf(web).getJavascriptInterface("DVAndroid");
    }

    @Test
    public void kopru_bildirimIzni() {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        AnaEkran.Kopru kopru = kopru(web, BASLANGIC);
        // "default" is the answer before permission has been asked or granted.
        assertEquals("default", kopru.bildirimIzni());

        kopru.bildirimIzniIste();
        ShadowActivity.PermissionsRequest istem = shadowOf(ekran).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, istem.requestedPermissions);
        // A denial is reported back to the page through window.dvAndroidIzin.
        ekran.onRequestPermissionsResult(istem.requestCode, istem.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("window.dvAndroidIzin&&window.dvAndroidIzin(\"denied\")",
                shadowOf(web).getLastEvaluatedJavascript());

        // Bir kez reddedilince izin penceresi yerine uygulamanın bildirim ayarları açılır.
        kopru.bildirimIzniIste();
        Intent ayar = shadowOf(ekran).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, ayar.getAction());
        assertEquals(uygulama.getPackageName(), ayar.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        shadowOf(uygulama).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("granted", kopru.bildirimIzni());
    }

    @Test
    public void kopru_jetonAnahtarSurumPaylas() throws Exception {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        AnaEkran.Kopru kopru = kopru(web, BASLANGIC + "ayarlar");

        kopru.fcmJetonIste();
        // The token Task completes through main-looper work, so the looper must run before the
        // callback JavaScript can appear.
        bekle(0);
        String jeton = FirebaseMessaging.getInstance().getToken().getResult();
        assertFalse(jeton.isEmpty());
        assertEquals("window.dvAndroidJeton&&window.dvAndroidJeton(\"" + jeton + "\")",
                shadowOf(web).getLastEvaluatedJavascript());

        // The key JSON holds URL-safe Base64: p256dh is a 65-byte uncompressed EC point starting
        // with 0x04, and auth is 16 bytes.
        JSONObject anahtar = new JSONObject(kopru.bildirimAnahtari());
        byte[] nokta = Base64.decode(anahtar.getString("p256dh"), Base64.URL_SAFE);
        assertEquals(65, nokta.length);
        assertEquals(4, nokta[0]);
        assertEquals(16, Base64.decode(anahtar.getString("auth"), Base64.URL_SAFE).length);

        assertEquals("1.0", kopru.surum());

        kopru.paylas("Rapor hazır");
        Intent secici = shadowOf(ekran).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, secici.getAction());
        // The chooser wraps the ACTION_SEND intent that carries the shared text.
        Intent gonder = secici.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, gonder.getAction());
        assertEquals("Rapor hazır", gonder.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void kopru_panelDisindaYanitVermez() {
        AnaEkran ekran = baslat().get();
        WebView web = web(ekran);
        // The path matches the panel but the host does not, so the bridge checks the host, not
        // just the path.
        AnaEkran.Kopru kopru = kopru(web, "https://baska.example/panel/");

        // Off the panel, the bridge returns "denied" and an empty key, and the calls below have no
        // effect.
        assertEquals("denied", kopru.bildirimIzni());
        assertEquals("", kopru.bildirimAnahtari());
        kopru.bildirimIzniIste();
        kopru.fcmJetonIste();
        kopru.paylas("gizli");
        bekle(0);
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        assertNull(shadowOf(ekran).getLastRequestedPermission());
        assertNull(shadowOf(ekran).getNextStartedActivity());
        // Sürüm her sayfaya verilir.
        assertEquals("1.0", kopru.surum());
    }
}
