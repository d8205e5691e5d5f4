// Stand-in for MobPush (com.mob.pushsdk.MobPush), a push service that can't be had here. It keeps
// the alias and the registered receivers; whatever plays the push service on the host side hands
// messages to every kept receiver with deliverNotify / deliverCustom.
package com.mob.pushsdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobPush {

    private static final List<MobPushReceiver> sReceivers = new CopyOnWriteArrayList<>();
    private static volatile String sAlias;

    private MobPush() {
    }

    public static void setAlias(String alias) {
        sAlias = alias;
    }

    public static String getAlias() {
        return sAlias;
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !sReceivers.contains(receiver)) {
            sReceivers.add(receiver);
        }
    }

    public static void removePushReceiver(MobPushReceiver receiver) {
        sReceivers.remove(receiver);
    }

    /**
     * Hands a notification to every kept receiver.
     */
    public static void deliverNotify(Context context, MobPushNotifyMessage message) {
        for (MobPushReceiver receiver : sReceivers) {
            receiver.onNotifyMessageReceive(context, message);
        }
    }

    /**
     * Hands a custom message to every kept receiver.
     */
    public static void deliverCustom(Context context, MobPushCustomMessage message) {
        for (MobPushReceiver receiver : sReceivers) {
            receiver.onCustomMessageReceive(context, message);
        }
    }
}
