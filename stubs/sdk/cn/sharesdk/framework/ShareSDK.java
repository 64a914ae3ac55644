// Stand-in for the ShareSDK sharing service (cn.sharesdk.framework.ShareSDK).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    /** The stand-in needs no app key. */
    public static void initSDK(Context context, String key) {
    }

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
