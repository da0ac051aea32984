package com.aldetia.davision;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class SifreTest {

    // RFC 8291, Ek A: kullanıcı aracısının anahtarları, auth sırrı ve şifreli ileti.
    private static final String UA_OZEL = "q1dXpw3UpT5VOmu_cf_v6ih07Aems3njxI-JWgLcM94";
    private static final String UA_ACIK =
            "BCVxsr7N_eNgVRqvHtD0zTZsEc6-VV-JvLexhqUzORcxaOzi6-AYWXvTBHm4bjyPjs7Vd8pZGH6SRpkNtoIAiw4";
    private static final String AUTH = "BTBZMqHH6r4Tts7J_aSIgg";
    private static final String ILETI = "DGv6ra1nlYgDCS1FRnbzlwAAEABBBP4z9KsN6nGRTbVYI_c7VJSPQTBtkgcy27mlml"
            + "MoZIIgDll6e3vCYLocInmYWAmS6TlzAC8wEqKK6PBru3jl7A_yl95bQpu6cVPTpK4Mqgkf1CXztLVBSt2Ks3oZwbuw"
            + "XPXLWyouBWLVWGNWQexSgSxsj_Qulcy4a-fN";

    @Test
    public void rfc8291Ornegi() throws Exception {
        ECParameterSpec egri = ((ECPublicKey) uret().getPublic()).getParams();
        KeyFactory kf = KeyFactory.getInstance("EC");
        byte[] ozel = kf.generatePrivate(new ECPrivateKeySpec(
                new BigInteger(1, b64(UA_OZEL)), egri)).getEncoded();
        byte[] acik = kf.generatePublic(new ECPublicKeySpec(nokta(b64(UA_ACIK)), egri)).getEncoded();
        assertEquals("When I grow up, I want to be a watermelon",
                Sifre.coz(b64(ILETI), ozel, acik, b64(AUTH)));
    }

    @Test
    public void bozukIletilerReddedilir() throws Exception {
        byte[][] k = Sifre.yeniAnahtar();
        byte[] iyi = sifrele("a\u0002".getBytes(StandardCharsets.UTF_8), Sifre.nokta(k[1]), k[2]);
        assertEquals("a", Sifre.coz(iyi, k[0], k[1], k[2]));

        red("kisa", Arrays.copyOf(iyi, 102), k);
        byte[] bozuk = iyi.clone();
        bozuk[20] = 64;
        red("anahtar", bozuk, k);
        byte[] degismis = iyi.clone();
        degismis[degismis.length - 1] ^= 1;
        assertThrows(GeneralSecurityException.class, () -> Sifre.coz(degismis, k[0], k[1], k[2]));
        red("dolgu", sifrele("abc".getBytes(StandardCharsets.UTF_8), Sifre.nokta(k[1]), k[2]), k);
    }

    private static void red(String neden, byte[] ileti, byte[][] k) {
        assertEquals(neden, assertThrows(IllegalArgumentException.class,
                () -> Sifre.coz(ileti, k[0], k[1], k[2])).getMessage());
    }

    /** Panel sunucusunun işi: açık metni aes128gcm ile alıcının noktasına ve auth sırrına şifreler. */
    static byte[] sifrele(byte[] acik, byte[] alici, byte[] auth) throws Exception {
        KeyPair gonderen = uret();
        ECParameterSpec egri = ((ECPublicKey) gonderen.getPublic()).getParams();
        KeyAgreement ka = KeyAgreement.getInstance("ECDH");
        ka.init(gonderen.getPrivate());
        ka.doPhase(KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(nokta(alici), egri)), true);
        byte[] gonderenNokta = Sifre.nokta(gonderen.getPublic().getEncoded());
        byte[] tuz = new byte[16];
        new SecureRandom().nextBytes(tuz);
        byte[] bilgi = ByteBuffer.allocate(144).put("WebPush: info\0".getBytes(StandardCharsets.US_ASCII))
                .put(alici).put(gonderenNokta).array();
        byte[] ikm = hkdf(auth, ka.generateSecret(), bilgi, 32);
        byte[] cek = hkdf(tuz, ikm, "Content-Encoding: aes128gcm\0".getBytes(StandardCharsets.US_ASCII), 16);
        byte[] nonce = hkdf(tuz, ikm, "Content-Encoding: nonce\0".getBytes(StandardCharsets.US_ASCII), 12);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, nonce));
        byte[] sifreli = c.doFinal(acik);
        return ByteBuffer.allocate(86 + sifreli.length).put(tuz).putInt(4096).put((byte) 65)
                .put(gonderenNokta).put(sifreli).array();
    }

    private static byte[] hkdf(byte[] tuz, byte[] ikm, byte[] bilgi, int uzunluk) throws Exception {
        Mac m = Mac.getInstance("HmacSHA256");
        m.init(new SecretKeySpec(tuz, "HmacSHA256"));
        m.init(new SecretKeySpec(m.doFinal(ikm), "HmacSHA256"));
        m.update(bilgi);
        return Arrays.copyOf(m.doFinal(new byte[]{1}), uzunluk);
    }

    private static KeyPair uret() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        return g.generateKeyPair();
    }

    private static ECPoint nokta(byte[] ham) {
        return new ECPoint(new BigInteger(1, Arrays.copyOfRange(ham, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(ham, 33, 65)));
    }

    private static byte[] b64(String s) {
        return Base64.getUrlDecoder().decode(s);
    }
}
