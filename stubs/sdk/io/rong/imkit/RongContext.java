// Stand-in for the RongCloud IMKit SDK: the kit's context, created by RongIM.init.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    static RongContext instance;

    RongContext(Context base) {
        super(base);
    }

    /** null until RongIM.init has run. */
    public static RongContext getInstance() {
        return instance;
    }
}
