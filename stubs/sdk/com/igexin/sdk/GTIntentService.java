// Stand-in for the Getui push SDK (com.igexin.sdk.GTIntentService): the app's subclass receives the
// client id, pushed payloads and command results. PushManager hands them over on the main thread.
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /** Makes an instance of the registered subclass that runs on the app's context, as the push service's delivery does. */
    static GTIntentService create(Context appContext, Class<? extends GTIntentService> cls) throws Exception {
        GTIntentService service = cls.getDeclaredConstructor().newInstance();
        service.attachBaseContext(appContext);
        return service;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
