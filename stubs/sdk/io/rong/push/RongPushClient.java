// Stand-in for the RongCloud push SDK (io.rong.push.RongPushClient).
package io.rong.push;

import android.content.Context;

public class RongPushClient {
    /** Stops the push service; the stand-in runs no push service, so there is nothing to stop. */
    public static void stopRongPush(Context context) {
    }
}
