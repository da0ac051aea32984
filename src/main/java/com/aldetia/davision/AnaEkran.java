/*
 * Hosts one WebView that shows pages from the ALAN host, with an error box and a splash view
 * stacked over it in one FrameLayout. Launch and notification intents become an address through
 * hedef(). Links that leave that host, and .apk links, are handed to outside apps. The back key
 * first asks the page through window.dvGeri. The page reaches native code through the DVAndroid
 * bridge, which answers only while sonAdres is an https address on ALAN; the WebViewClient keeps
 * sonAdres current on every navigation. Results of asynchronous bridge requests go back by calling
 * page functions such as dvAndroidIzin and dvAndroidJeton.
 */
package com.aldetia.davision;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;

/**
 * Tek ekranlık kabuk. İçeriğin tamamı uzak sunucudan gelir; bu sınıfın işi
 * web görünümünü güvenli şekilde yapılandırmak, dış bağlantıları harici
 * uygulamaya devretmek ve platformun olağan durumlarını (çevrimdışı
 * kalma, geri tuşu, yön değişimi, video tam ekranı) karşılamak.
 */
public class AnaEkran extends Activity {

    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    private static final int IZIN_KODU = 41;

    private WebView web;

    /**
     * Children are drawn in the order they are added: web at the bottom, then the error box, then
     * the splash. A fullscreen video view added later by Krom sits above all three.
     */
    private FrameLayout kok;
    /**
     * tamEkran is non-null only while a fullscreen video is shown. tamEkranGeri is the callback
     * that must be told when that view is removed.
     */
    private View tamEkran;
    private WebChromeClient.CustomViewCallback tamEkranGeri;

    private View hataKutusu;
    private View acilis;
    /**
     * Set when the main frame fails to load. Cleared when a new load starts or retry is pressed.
     * onPageFinished reads it to decide whether the error box stays visible.
     */
    private boolean hataVar;
    // Son bilinen sayfa adresi; köprü çağrılarının izinli olup olmadığı buna göre belirlenir.
    private volatile String sonAdres = "";

    /**
     * The "dv" preferences. They hold the izin_soruldu flag, which izinDurumu uses to tell a
     * permission never asked for from one the user refused.
     */
    private SharedPreferences ayar;

    @Override
    protected void onCreate(Bundle kayitli) {
        super.onCreate(kayitli);
        ayar = getSharedPreferences("dv", MODE_PRIVATE);

        // web, hata kutusu ve açılış aynı kökün altında üst üste durur.
        kok = new FrameLayout(this);

        web = new WebView(this);
        // Sayfa çizilene kadar zemin rengi görünsün.
        web.setBackgroundColor(ContextCompat.getColor(this, R.color.zemin));
        // tam() makes each layer fill the whole root, so a visible upper layer fully covers the
        // ones below.
        kok.addView(web, tam());

        hataKutusu = hataKutusuKur();
        hataKutusu.setVisibility(View.GONE);
        kok.addView(hataKutusu, tam());

        // Açılış görüntüsü — sayfa açılana dek üstünde durur, sonra kalkar.
        acilis = new View(this);
        acilis.setBackgroundResource(R.drawable.acilis_zemin);
        kok.addView(acilis, tam());

        setContentView(kok);

        WebSettings ayarlar = web.getSettings();
        // JavaScript must be on for the DVAndroid bridge and for the evaluateJavascript calls this
        // class makes into the page's window handlers.
        ayarlar.setJavaScriptEnabled(true);
        ayarlar.setDomStorageEnabled(true);
        ayarlar.setDatabaseEnabled(true);
        // Dosya ve içerik sağlayıcı erişimi kapalı.
        ayarlar.setAllowFileAccess(false);
        ayarlar.setAllowContentAccess(false);
        // Güvenli sayfada güvensiz içeriğe hiç izin verme.
        ayarlar.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Sistem yazı boyutu sayfayı büyütmesin.
        ayarlar.setTextZoom(100);
        // Sunucu isteğin uygulamadan geldiğini ve sürümünü bilsin.
        String agMetni = ayarlar.getUserAgentString() + " DAVisionApp/" + surumAdi();
        // If surumAdi fails it returns an empty string, so the suffix then ends at the slash.
        ayarlar.setUserAgentString(agMetni);

        // Üçüncü taraf çerezleri kabul edilmez.
        CookieManager cerezler = CookieManager.getInstance();
        // First-party cookies are kept so the site's session survives restarts. They are flushed
        // to disk on pause and after each finished page.
        cerezler.setAcceptCookie(true);
        cerezler.setAcceptThirdPartyCookies(web, false);

        // Köprü; çağrılar izinli() ile yalnızca bizim adresteyken yanıtlanır.
        web.addJavascriptInterface(new Kopru(), "DVAndroid");

        web.setWebViewClient(new Istemci());
        // Kept in a field so onBackPressed can close a fullscreen video through the same client
        // the WebView uses.
        krom = new Krom();
        web.setWebChromeClient(krom);
        // Downloads never run inside the view. The address goes to disariAc, which opens it in an
        // outside app.
        web.setDownloadListener((url, ua, disp, mime, uzunluk) -> disariAc(Uri.parse(url)));

        // Döndürme gibi durumlarda sayfayı baştan yükleme; geçmişi koru.
        if (kayitli == null || web.restoreState(kayitli) == null) {
            // restoreState returns null when the bundle holds no usable WebView state. In that
            // case the page is loaded fresh from the launch intent.
            web.loadUrl(acilisAdresi(getIntent()));
        }

        // Sayfa yüklenmese de açılış görüntüsü en geç 8 sn sonra kalkar.
        web.postDelayed(this::acilisiKapat, 8000);
    }

    /**
     * Matches only the https scheme and a host equal to ALAN, ignoring case. Null, http and
     * subdomain addresses all give false.
     */
    static boolean bizim(Uri uri) {
        return uri != null && "https".equalsIgnoreCase(uri.getScheme())
                && ALAN.equalsIgnoreCase(uri.getHost());
    }

    static final String ALAN = "panel.ornek.example";

    /**
     * Looks only at the end of the path, ignoring case, so "/dl/App.APK" matches; a query after
     * the path does not affect the result.
     */
    private static boolean apkMi(Uri uri) {
        String yol = uri.getPath();
        return yol != null && yol.toLowerCase().endsWith(".apk");
    }

    /** Uygulama açılırken/öne gelirken gidilecek adres; başkasının adresi değil. */
    private String hedef(Intent i) {
        // The intent's data URI is tried first, then the "url" extra. Either is accepted only if
        // bizim() passes, so a notification or another app can never steer the view to a foreign
        // host.
        if (i == null) return null;
        Uri uri = i.getData();
        if (bizim(uri)) return duzelt(uri);
        String cagri = i.getStringExtra("url");
        if (cagri != null && !cagri.isEmpty()) {
            Uri u = Uri.parse(cagri.startsWith("/") ? "https://" + ALAN + cagri : cagri);
            if (bizim(u)) return duzelt(u);
        }
        return null;
    }

    /**
     * Kök yola gelen bağlantıyı başlangıç adresine çevir ama parçasını KORU;
     * sayfa #olay=… parçasıyla ilgili girdiyi açar.
     */
    private String duzelt(Uri uri) {
        // When the path equals yol_oneki and the fragment is "olay=3", the result is
        // baslangic_adresi + "#olay=3". Any query string is dropped. Every other path is returned
        // unchanged.
        if (getString(R.string.yol_oneki).equals(uri.getPath())) {
            String parca = uri.getEncodedFragment();
            return getString(R.string.baslangic_adresi) + (parca != null ? "#" + parca : "");
        }
        return uri.toString();
    }

    private String acilisAdresi(Intent i) {
        String hedef = hedef(i);
        return hedef != null ? hedef : getString(R.string.baslangic_adresi);
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);
        // Replaces the stored intent so later getIntent() calls see this one rather than the
        // launch intent.
        setIntent(i);
        String hedef = hedef(i);
        if (hedef == null) return;

        String url = web.getUrl();
        Uri mevcut = url == null ? null : Uri.parse(url);
        // Only paths are compared. Two addresses that differ just in query or fragment count as
        // the same page.
        boolean ayniYol = bizim(mevcut)
                && mevcut.getPath() != null
                && mevcut.getPath().equals(Uri.parse(hedef).getPath());
        // Hata durumundayken sayfa yüklenmemiştir; baştan yüklemek gerekir.
        boolean ayniSayfaYuklu = ayniYol && !hataVar;
        // quote() turns hedef into a JavaScript string literal with quotes and backslashes
        // escaped, so it can be spliced into the scripts below as data.
        String guvenli = JSONObject.quote(hedef);

        if (ayniSayfaYuklu && hedef.contains("#olay=")) {
            // Açık sayfada bildirime dokunuldu: yeniden yüklemeden sayfanın
            // kendi işleyicisiyle bağlantıyı aç.
            web.evaluateJavascript(
                    "(function(){try{if(window.dvBaglantiAc){window.dvBaglantiAc("
                            + guvenli + ");return true;}}catch(e){}return false;})()",
                    sonuc -> {
                        // İşleyici yoksa adrese yönlendir.
                        if (!"true".equals(sonuc)) web.loadUrl(hedef);
                    });
        } else if (ayniSayfaYuklu) {
            // Aynı sayfadaysa adresi değiştirip gerçekten yeniden yükle. replace yeni adresi
            // yükler; adres aynıysa ya da yalnızca parçası değiştiyse reload yükler.
            web.evaluateJavascript("(function(u){location.replace(u);"
                    + "if(location.href===u)location.reload();})(" + guvenli + ")", null);
        } else {
            // Reached for a different path, a page off ALAN, or the error state; all of these use
            // a normal load.
            web.loadUrl(hedef);
        }
    }

    /** Dış veya indirme bağlantılarını harici uygulamada açar. */
    private void disariAc(Uri uri) {
        try {
            // tel: links open the dialer with the number filled in and do not place a call.
            Intent i = "tel".equalsIgnoreCase(uri.getScheme())
                    ? new Intent(Intent.ACTION_DIAL, uri)
                    : new Intent(Intent.ACTION_VIEW, uri);
            String sema = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
            // CATEGORY_BROWSABLE on web links limits the match to activities that declare they
            // accept browsable links.
            if (sema.equals("http") || sema.equals("https")) i.addCategory(Intent.CATEGORY_BROWSABLE);
            startActivity(i);
        } catch (ActivityNotFoundException | SecurityException yok) {
            Toast.makeText(this, R.string.acilamadi, Toast.LENGTH_SHORT).show();
        }
    }

    private static FrameLayout.LayoutParams tam() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Converts dp to pixels for the current screen density. For example, 32 dp at density 2.0
     * gives 64 px; the cast truncates any fraction.
     */
    private int dp(int deger) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, deger, getResources().getDisplayMetrics());
    }

    /**
     * Ağ yokken sistem hata sayfası yerine kendi kutumuzu gösteririz.
     * Düğme sayfayı yeniden yükler.
     */
    private View hataKutusuKur() {
        LinearLayout kutu = new LinearLayout(this);
        kutu.setOrientation(LinearLayout.VERTICAL);
        kutu.setGravity(Gravity.CENTER);
        kutu.setPadding(dp(32), dp(32), dp(32), dp(32));
        kutu.setBackgroundColor(ContextCompat.getColor(this, R.color.zemin));
        kutu.setClickable(true); // altındaki sayfaya tıklamayı engelle

        TextView baslik = new TextView(this);
        baslik.setText(R.string.baglanti_yok_baslik);
        baslik.setTextColor(ContextCompat.getColor(this, R.color.yazi));
        baslik.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        baslik.setGravity(Gravity.CENTER);
        kutu.addView(baslik);

        TextView metin = new TextView(this);
        metin.setText(R.string.baglanti_yok_metin);
        metin.setTextColor(ContextCompat.getColor(this, R.color.yazi_soluk));
        metin.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        metin.setGravity(Gravity.CENTER);
        metin.setPadding(0, dp(8), 0, dp(24));
        kutu.addView(metin);

        Button buton = new Button(this);
        buton.setText(R.string.yeniden_dene);
        buton.setMinHeight(dp(48));
        // hataVar is cleared before the load so onPageFinished hides the box unless a new error
        // arrives. The view reloads in place only when the current address is on ALAN; otherwise,
        // for example when the first load failed and getUrl() is null, it loads the start address.
        buton.setOnClickListener(v -> {
            hataVar = false;
            String guncel = web.getUrl();
            Uri uri = guncel == null ? null : Uri.parse(guncel);
            if (bizim(uri)) web.reload();
            else web.loadUrl(getString(R.string.baslangic_adresi));
        });
        kutu.addView(buton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return kutu;
    }

    private void acilisiKapat() {
        // Returns once the splash has been hidden, so the 8-second timer does nothing if the page
        // already finished or failed.
        if (acilis == null || acilis.getVisibility() != View.VISIBLE) return;
        acilis.animate()
                .alpha(0f)
                .setDuration(250)
                .withEndAction(() -> acilis.setVisibility(View.GONE))
                .start();
    }

    @Override
    public void onBackPressed() {
        // Tam ekran video açıkken geri, videoyu kapatır; uygulamadan çıkarmaz.
        if (tamEkran != null) {
            krom.onHideCustomView();
            return;
        }
        // With the error box showing there is no page whose history would help, so back leaves the
        // activity.
        if (hataKutusu.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        // Önce sayfanın kendi geri davranışını dene; true dönerse sayfa halletti.
        web.evaluateJavascript(
                "(function(){try{return !!(window.dvGeri&&window.dvGeri());}catch(e){return false;}})()",
                sonuc -> {
                    if ("true".equals(sonuc)) return;
                    String guncel = web.getUrl();
                    Uri uri = guncel == null ? null : Uri.parse(guncel);
                    String kokYol = getString(R.string.yol_oneki);
                    // panelde is true for an ALAN address whose path starts with yol_oneki. Back
                    // there exits the app instead of walking web history.
                    boolean panelde = uri != null && bizim(uri)
                            && uri.getPath() != null && uri.getPath().startsWith(kokYol);
                    // Panelde geri işlenmediyse ya da web geçmişi yoksa uygulamadan çık;
                    // panel dışındaysa web geçmişinde geri git.
                    if (panelde || !web.canGoBack()) finish();
                    else web.goBack();
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with web.onPause in onPause, so the view resumes whatever was suspended when the
        // activity left the screen.
        web.onResume();
    }

    @Override
    protected void onPause() {
        web.onPause();
        // Çerezleri diske hemen işle.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle dis) {
        super.onSaveInstanceState(dis);
        // Stored in the same bundle that onCreate passes to restoreState after a rotation.
        web.saveState(dis);
    }

    @Override
    protected void onDestroy() {
        if (web != null) {
            // The bridge is detached before destroy so the page can no longer reach this activity
            // once it is finishing.
            web.removeJavascriptInterface("DVAndroid");
            web.destroy();
        }
        super.onDestroy();
    }

    // --- Köprü yardımcıları ---

    /** Bildirim izninin sayfaya bildirilen durumu: "granted", "denied" veya "default". */
    private String izinDurumu() {
        // Reflects the app-level notification switch in system settings, which can block
        // notifications even when the permission is granted.
        boolean ac = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Çalışma zamanı izni VE sistem bildirim anahtarı; ikisinden biri
            // engellese bildirim gitmez.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                return ac ? "granted" : "denied";
            }
            // If izin_soruldu is still false, the user was never asked, so the result is
            // "default". After one refusal the rationale check is true and the page may ask again.
            // If it is false after asking, the dialog will not show again, so the result is
            // "denied".
            if (!ayar.getBoolean("izin_soruldu", false)) return "default";
            return shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)
                    ? "default"
                    : "denied";
        }
        // Before Tiramisu there is no runtime notification permission; only the system switch
        // counts.
        return ac ? "granted" : "denied";
    }

    /** Uygulamanın sistem bildirim ayarlarını açar. */
    private void bildirimAyariniAc() {
        try {
            // On API 26 and later this opens the app's own notification page. Older versions get
            // the general app details screen.
            Intent niyet = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                    : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            startActivity(niyet);
        } catch (ActivityNotFoundException yok) {
            Toast.makeText(this, R.string.acilamadi, Toast.LENGTH_SHORT).show();
        }
    }

    /** Sayfadaki window.&lt;fonksiyon&gt; işlevini, varsa, değerle UI iş parçacığında çağırır. */
    private void geriCagir(String fonksiyon, String deger) {
        // fonksiyon is spliced in as written, so it must be a plain identifier; every caller here
        // passes a fixed name. The "&&" guard skips the call when the page does not define the
        // function.
        runOnUiThread(() -> web.evaluateJavascript(
                "window." + fonksiyon + "&&window." + fonksiyon + "(" + JSONObject.quote(deger) + ")",
                null));
    }

    @Override
    public void onRequestPermissionsResult(int kod, String[] izinler, int[] sonuclar) {
        super.onRequestPermissionsResult(kod, izinler, sonuclar);
        if (kod != IZIN_KODU) return;
        // Reports the recomputed state after the dialog closes, whichever choice the user made.
        geriCagir("dvAndroidIzin", izinDurumu());
    }

    private String surumAdi() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException yok) {
            return "";
        }
    }

    /** Köprü yalnızca bizim adresteyken cevap verir. */
    private boolean izinli() {
        // sonAdres is written on the UI thread and read here on the bridge's thread, which is why
        // it is volatile. Before any page has started, the empty value has no https scheme, so the
        // check fails.
        return bizim(Uri.parse(sonAdres));
    }

    /** Tam ekran video yönetimi; geri tuşu da bunu kullanır. */
    private Krom krom;

    /**
     * Yerel köprü: bildirim izni, FCM jetonu, bildirim anahtarı, sürüm
     * bilgisi ve paylaşım.
     */
    public class Kopru {

        /** "granted" | "denied" | "default" döndürür. */
        @JavascriptInterface
        public String bildirimIzni() {
            // Pages off ALAN always get "denied" and never the real state.
            return izinli() ? izinDurumu() : "denied";
        }

        /**
         * Bildirim izni ister; sistem penceresinin sonucunu
         * onRequestPermissionsResult sayfaya iletir.
         */
        @JavascriptInterface
        public void bildirimIzniIste() {
            // @JavascriptInterface methods run on a WebView background thread. Anything that
            // touches the view or the activity is therefore posted with runOnUiThread.
            if (!izinli()) return;
            runOnUiThread(() -> {
                String durum = izinDurumu();

                if ("granted".equals(durum)) {
                    geriCagir("dvAndroidIzin", durum);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && "default".equals(durum)) {
                    // The flag is saved before the dialog opens so that izinDurumu can afterwards
                    // rely on the rationale check to tell "default" from "denied".
                    ayar.edit().putBoolean("izin_soruldu", true).apply();
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            IZIN_KODU);
                    return;
                }
                // Sistem penceresi açılamıyorsa tek yol uygulamanın bildirim ayarlarıdır.
                bildirimAyariniAc();
                geriCagir("dvAndroidIzin", durum);
            });
        }

        /** Bu cihazın FCM jetonunu dvAndroidJeton ile sayfaya iletir. */
        @JavascriptInterface
        public void fcmJetonIste() {
            if (!izinli()) return;
            runOnUiThread(() -> {
                // Firebase başlatılmamışsa jeton boş döner.
                if (FirebaseApp.getApps(AnaEkran.this).isEmpty()) {
                    geriCagir("dvAndroidJeton", "");
                    return;
                }
                try {
                    // The page always receives exactly one dvAndroidJeton call: the token, or an
                    // empty string on failure or a null result. geriCagir moves the call back to
                    // the UI thread.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(gorev ->
                            geriCagir("dvAndroidJeton",
                                    gorev.isSuccessful() && gorev.getResult() != null ? gorev.getResult() : ""));
                } catch (RuntimeException hata) {
                    geriCagir("dvAndroidJeton", "");
                }
            });
        }

        /** Bildirim şifrelemesi için genel anahtar bilgisi (JSON); izinli değilse boş. */
        @JavascriptInterface
        public String bildirimAnahtari() {
            // Empty both for pages off ALAN and when the key set cannot be loaded or created.
            return izinli() ? BildirimServisi.genelAnahtarJson(AnaEkran.this) : "";
        }

        // Sürüm bilgisi izin denetimi olmadan verilir.

        @JavascriptInterface
        public String surum() {
            // Any page the view loads can read the version, including pages off ALAN.
            return surumAdi();
        }

        /** Metni sistem paylaşım menüsüyle paylaşır. */
        @JavascriptInterface
        public void paylas(String metin) {
            // Null text and calls from pages off ALAN are ignored without any answer.
            if (!izinli() || metin == null) return;
            runOnUiThread(() -> {
                Intent niyet = new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, metin);
                try {
                    startActivity(Intent.createChooser(niyet, getString(R.string.paylas)));
                } catch (ActivityNotFoundException yok) {
                    Toast.makeText(AnaEkran.this, R.string.acilamadi, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /** Tam ekran video görünümünü köke ekler ve kaldırır. */
    private class Krom extends WebChromeClient {

        @Override
        public void onShowCustomView(View gorunum, CustomViewCallback geri) {
            // A second request while a video is already fullscreen is refused at once by telling
            // its callback the view is hidden. The current video stays.
            if (tamEkran != null) {
                geri.onCustomViewHidden();
                return;
            }
            tamEkran = gorunum;
            tamEkranGeri = geri;
            // Added last, so it covers the web view, the error box and the splash.
            kok.addView(gorunum, tam());
        }

        @Override
        public void onHideCustomView() {
            if (tamEkran == null) return;
            kok.removeView(tamEkran);
            tamEkran = null;
            // The callback is told after the view is removed. Both fields are nulled so the next
            // onShowCustomView is accepted.
            if (tamEkranGeri != null) tamEkranGeri.onCustomViewHidden();
            tamEkranGeri = null;
        }
    }

    private class Istemci extends WebViewClient {

        /** Bizim olmayan veya APK bağlantılarını dış uygulamaya ver. */
        private boolean yonlendir(Uri uri) {
            // Returning false lets the WebView load ALAN pages itself. Every other address,
            // including .apk links on ALAN, is handed to disariAc, and returning true cancels the
            // navigation in the view.
            if (bizim(uri) && !apkMi(uri)) return false;
            disariAc(uri);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView gorunum, WebResourceRequest istek) {
            return yonlendir(istek.getUrl());
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView gorunum, String adres) {
            // Older platforms call this string overload instead of the request-based one, so both
            // route through yonlendir.
            return yonlendir(Uri.parse(adres));
        }

        @Override
        public void onPageStarted(WebView gorunum, String adres, Bitmap simge) {
            // sonAdres is updated as soon as loading starts, so bridge checks follow the new page
            // before it finishes.
            sonAdres = adres == null ? "" : adres;
            hataVar = false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView gorunum, String adres, boolean yeniden) {
            // Sayfa içi geçişlerde de köprü denetimi için adresi güncel tut.
            sonAdres = adres == null ? "" : adres;
        }

        @Override
        public void onPageFinished(WebView gorunum, String adres) {
            sonAdres = adres == null ? "" : adres;
            // onPageFinished also runs after a failed load, so hataVar decides whether the error
            // box stays up.
            hataKutusu.setVisibility(hataVar ? View.VISIBLE : View.GONE);
            acilisiKapat();
            CookieManager.getInstance().flush();
        }

        @Override
        public void onReceivedError(WebView gorunum, WebResourceRequest istek, WebResourceError hata) {
            // Yalnızca ana sayfa yüklenemezse kutuyu göster; bir resim veya betik
            // hatası tüm sayfayı kapatmasın.
            if (istek.isForMainFrame()) hataGoster();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView gorunum, int kod, String ileti, String adres) {
            // On M and later the request-based overload above makes the decision. This guard stops
            // the older callback from also showing the box there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) hataGoster();
        }

        private void hataGoster() {
            // hataVar is set before the page finishes so that onPageFinished keeps the box
            // visible.
            hataVar = true;
            hataKutusu.setVisibility(View.VISIBLE);
            acilisiKapat();
        }
    }
}
