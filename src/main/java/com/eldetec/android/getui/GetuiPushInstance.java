package com.eldetec.android.getui;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;

/**
 * @Description: 个推初始化；clientid 与透传消息由 service 接收
 * @className: GetuiPushInstance.java
 */
public class GetuiPushInstance {

    public static void init(Context context, Class<? extends GTIntentService> service) {
        Context app = context.getApplicationContext();
        // The app has no push service class of its own, so the SDK's default one is used.
        PushManager.getInstance().initialize(app, null);
        PushManager.getInstance().registerPushIntentService(app, service);
    }
}
