package com.aldetia.davision;

public final class R {

    private R() {}

    public static final class color {
        public static int vurgu             = 0x7f020011;
        public static int yazi              = 0x7f020012;
        public static int yazi_soluk        = 0x7f020013;
        public static int zemin             = 0x7f020014;

        private color() {}
    }

    public static final class drawable {
        public static int acilis          = 0x7f040000;
        public static int acilis_zemin    = 0x7f040001;
        public static int ic_arka         = 0x7f040017;
        public static int ic_bildirim     = 0x7f040018;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher     = 0x7f080000;

        private mipmap() {}
    }

    public static final class string {
        public static int acilamadi            = 0x7f0a0000;
        public static int app_name             = 0x7f0a0002;
        public static int baglanti_yok_baslik  = 0x7f0a0003;
        public static int baglanti_yok_metin   = 0x7f0a0004;
        public static int baslangic_adresi     = 0x7f0a0005;
        public static int gcm_defaultSenderId  = 0x7f0a0020;
        public static int google_api_key       = 0x7f0a0021;
        public static int google_app_id        = 0x7f0a0022;
        public static int google_storage_bucket = 0x7f0a0023;
        public static int kanal_alarm          = 0x7f0a0024;
        public static int kanal_alarm_aciklama = 0x7f0a0025;
        public static int kanal_genel          = 0x7f0a0026;
        public static int kanal_genel_aciklama = 0x7f0a0027;
        public static int paylas               = 0x7f0a0028;
        public static int project_id           = 0x7f0a0029;
        public static int yeniden_dene         = 0x7f0a002b;
        public static int yol_oneki            = 0x7f0a002c;

        private string() {}
    }

    public static final class style {
        public static int Theme_DAVision = 0x7f0b0005;

        private style() {}
    }
}
