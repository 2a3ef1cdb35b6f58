/*
 * Reads the app meta-data value under com.live.channel on every call and checks it against maribel
 * or other. A null value makes both methods return false.
 */
package com.live.lcb;

public class ChannelManager {
    public static final String CHANNEL = "com.live.channel";
    public static final String CHANNEL_MARIBEL = "maribel";
    public static final String CHANNEL_OTHER = "other";

    public static boolean isMaribel() {
        String channel = Application.getMetaData(CHANNEL);
        if (CHANNEL_MARIBEL.equals(channel)) {
            return true;
        }
        return false;
    }

    public static boolean isOther() {
        String channel = Application.getMetaData(CHANNEL);
        if (CHANNEL_OTHER.equals(channel)) {
            return true;
        }
        return false;
    }
}
