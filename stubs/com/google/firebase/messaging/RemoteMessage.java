/*
 * Stand-in for Firebase's RemoteMessage. The host hands a message in as a Bundle: its String
 * entries are the data, and an optional Bundle under "notification" holds "title", "body" and
 * "channelId" of the notification block.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> veri = new HashMap<>();
    private final Notification bildirim;

    public RemoteMessage(Bundle paket) {
        for (String ad : paket.keySet()) {
            Object deger = paket.get(ad);
            if (deger instanceof String) veri.put(ad, (String) deger);
        }
        Bundle yuk = paket.getBundle("notification");
        bildirim = yuk == null ? null : new Notification(yuk);
    }

    public Map<String, String> getData() {
        return veri;
    }

    public Notification getNotification() {
        return bildirim;
    }

    public static class Notification {
        private final Bundle yuk;

        Notification(Bundle yuk) {
            this.yuk = yuk;
        }

        public String getTitle() {
            return yuk.getString("title");
        }

        public String getBody() {
            return yuk.getString("body");
        }

        public String getChannelId() {
            return yuk.getString("channelId");
        }
    }
}
