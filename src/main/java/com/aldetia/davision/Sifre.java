package com.aldetia.davision;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Web Push iletilerinin (aes128gcm içerik kodlaması) çözülmesi için
 * anahtar üretimi ve şifre çözme.
 */
public final class Sifre {

    private Sifre() {}

    /** Yeni anahtar çifti ve auth sırrı: {özel PKCS8, açık X509, auth sırrı}. */
    public static byte[][] yeniAnahtar() throws Exception {
        // secp256r1 eğrisinde anahtar çifti
        KeyPairGenerator kp =
                KeyPairGenerator.getInstance("EC");
        kp.initialize(new ECGenParameterSpec("secp256r1"), new SecureRandom());
        KeyPair cift = kp.generateKeyPair();
        // 16 baytlık rastgele auth sırrı
        byte[] auth = new byte[16];
        new SecureRandom().nextBytes(auth);
        return new byte[][]{cift.getPrivate().getEncoded(), cift.getPublic().getEncoded(), auth};
    }

    /** Açık X509 → sıkıştırılmamış eliptik eğri noktası (65 bayt). */
    public static byte[] nokta(byte[] acikX509) throws Exception {
        ECPublicKey ec =
                (ECPublicKey) KeyFactory.getInstance("EC")
                        .generatePublic(new X509EncodedKeySpec(acikX509));
        byte[] cikti = new byte[65];
        // The 0x04 prefix marks an uncompressed point, with X at bytes 1..32 and Y at bytes
        // 33..64.
        cikti[0] = 4;
        sabitUzunluk(ec.getW().getAffineX(), cikti, 1);
        sabitUzunluk(ec.getW().getAffineY(), cikti, 33);
        return cikti;
    }

    // Sayıyı hedef dizide ofsetten başlayan 32 baytlık alana sağa dayalı yazar.
    private static void sabitUzunluk(BigInteger s, byte[] hedef, int ofset) {
        // toByteArray adds a leading zero byte when the top bit is set, so a coordinate can come
        // back as 33 bytes. It can also be shorter than 32 bytes when it has leading zeros.
        byte[] h = s.toByteArray();
        int n = Math.min(h.length, 32);
        // Only the last 32 bytes are copied, right-aligned. For example, a 33-byte array is copied
        // from index 1, and a 31-byte array lands at ofset+1 with the byte before it left zero.
        System.arraycopy(h, h.length - n, hedef, ofset + 32 - n, n);
    }

    // HMAC-SHA256 özeti
    private static byte[] hmac(byte[] anahtar, byte[]... parcalar) throws Exception {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(anahtar, "HmacSHA256"));
        for (byte[] p : parcalar) m.update(p);
        return m.doFinal();
    }

    // Tek bloklu HKDF-Expand
    private static byte[] genislet(byte[] prk, byte[] bilgi, int uzunluk) throws Exception {
        // Counter byte 1 produces only the first HMAC-SHA256 block, so uzunluk must not exceed 32.
        return Arrays.copyOf(hmac(prk, bilgi, new byte[]{1}), uzunluk);
    }

    private static byte[] birlestir(byte[]... p) {
        int t = 0;
        for (byte[] b : p) t += b.length;
        byte[] c = new byte[t];
        int i = 0;
        for (byte[] b : p) {
            System.arraycopy(b, 0, c, i, b.length);
            i += b.length;
        }
        return c;
    }

    /**
     * aes128gcm biçimli iletiyi çözer. Blok = başlık (16 tuz + 4 kayıt
     * boyu + 1 anahtar uzunluğu + 65 gönderen açık anahtarı) ardından
     * şifreli metin.
     */
    public static String coz(byte[] sifreliBlok,
                             byte[] ozelPkcs8, byte[] acikX509, byte[] authSecret) throws Exception {
        // başlık + 16 bayt GCM etiketi + 1 bayt ayraç
        if (sifreliBlok.length < 16 + 4 + 1 + 65 + 16 + 1) throw new IllegalArgumentException("kisa");
        byte[] tuz = Arrays.copyOfRange(sifreliBlok, 0, 16);
        // Bytes 16..19 hold the record size, which is read past and not used. Byte 20 holds the
        // sender key length.
        int kl = sifreliBlok[20] & 0xff;
        if (kl != 65) throw new IllegalArgumentException("anahtar");
        byte[] gonderenNokta = Arrays.copyOfRange(sifreliBlok, 21, 21 + kl);
        byte[] sifre = Arrays.copyOfRange(sifreliBlok, 21 + kl, sifreliBlok.length);
        // gönderenin geçici açık anahtarı, kendi anahtarımızın eğri parametreleriyle
        KeyFactory kf = KeyFactory.getInstance("EC");
        PrivateKey ozel = kf.generatePrivate(new PKCS8EncodedKeySpec(ozelPkcs8));
        ECPublicKey ec = (ECPublicKey) kf.generatePublic(new X509EncodedKeySpec(acikX509));
        // Byte 0 of gonderenNokta is taken to be the 0x04 prefix and is not checked. The 1 in
        // BigInteger(1, ...) keeps the coordinates non-negative.
        ECPoint up = new ECPoint(new BigInteger(1, Arrays.copyOfRange(gonderenNokta, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(gonderenNokta, 33, 65)));
        // A raw point carries no curve, so it borrows the parameters of our own key.
        ECPublicKey gonderen = (ECPublicKey) kf.generatePublic(new ECPublicKeySpec(up, ec.getParams()));
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(ozel);
        ka.doPhase(gonderen, true);
        byte[] paylasimli = ka.generateSecret();
        byte[] rp = nokta(acikX509);
        // anahtar türetme: IKM, içerik anahtarı ve nonce
        byte[] prkAnahtar = hmac(authSecret, paylasimli);
        // The order is the label, then the receiver's point, then the sender's point. Swapping
        // them derives a different key.
        byte[] keyInfo = birlestir("WebPush: info\0".getBytes(StandardCharsets.US_ASCII), rp, gonderenNokta);
        byte[] ikm = genislet(prkAnahtar, keyInfo, 32);
        byte[] prk = hmac(tuz, ikm);
        byte[] cek = genislet(prk, "Content-Encoding: aes128gcm\0".getBytes(StandardCharsets.US_ASCII), 16);
        byte[] nonce = genislet(prk, "Content-Encoding: nonce\0".getBytes(StandardCharsets.US_ASCII), 12);
        Cipher ci = Cipher.getInstance("AES/GCM/NoPadding");
        ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, nonce));
        // A wrong key or altered data fails the GCM tag check here and throws.
        byte[] acik = ci.doFinal(sifre);
        // sondaki sıfır dolguyu atla; son sıfır olmayan bayt 0x02 ayracı olmalı
        int n = acik.length - 1;
        while (n >= 0 && acik[n] == 0) n--;
        // This handles a single record only. The text ends just before the 0x02 delimiter.
        if (n < 0 || acik[n] != 2) throw new IllegalArgumentException("dolgu");
        return new String(acik, 0, n, StandardCharsets.UTF_8);
    }
}
