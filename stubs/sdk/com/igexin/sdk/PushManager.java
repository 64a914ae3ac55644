// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager) and its push cloud. Once initialised
// with a registered GTIntentService, the service gets the pid, the client id (kept per install) and
// "online"; pushed payloads (transmitForTests) and feedback receipts reach the same service. Only
// while no service is registered do the client id and payloads go instead, as the SDK's legacy
// broadcast (extra "action" 10002 / 10001), to the receiver the manifest declares for
// "com.igexin.sdk.action.<PUSH_APPID>". All callbacks run on the main thread.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {

    private static final PushManager instance = new PushManager();
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context appContext;
    private Class<? extends GTIntentService> serviceClass;
    private String clientId;
    private int taskCount;

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the push service; userServiceClass (the app's own push service) may be null. */
    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        appContext = context.getApplicationContext();
        SharedPreferences sp = appContext.getSharedPreferences("getui_stub", Context.MODE_PRIVATE);
        clientId = sp.getString("cid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", clientId).commit();
        }
        deliverClientId();
    }

    /** Registers the service that receives the push callbacks. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        serviceClass = intentServiceClass;
        deliverClientId();
    }

    private void deliverClientId() {
        if (appContext == null) return;
        Bundle extras = new Bundle();
        extras.putInt("action", 10002);
        extras.putString("clientid", clientId);
        send(new Delivery() {
            public void to(GTIntentService s) {
                s.onReceiveServicePid(appContext, Process.myPid());
                s.onReceiveClientId(appContext, clientId);
                s.onReceiveOnlineState(appContext, true);
            }
        }, extras);
    }

    /** Receipt for a pushed message; the result (action 10006) reaches the service. */
    public boolean sendFeedbackMessage(Context context, final String taskId, String messageId, final int actionId) {
        if (appContext == null || serviceClass == null) return false;
        send(new Delivery() {
            public void to(GTIntentService s) {
                s.onReceiveCommandResult(appContext, new FeedbackCmdMessage(appId(), taskId,
                        String.valueOf(actionId), "0", clientId, System.currentTimeMillis()));
            }
        }, null);
        return true;
    }

    /**
     * Test hook standing for the push cloud: transmits a payload (the app expects UTF-8 JSON) to this
     * client's registered service (or its legacy receiver). false when the push service is not initialised yet.
     */
    public static boolean transmitForTests(final byte[] payload) {
        final PushManager pm = instance;
        if (pm.appContext == null) return false;
        final String taskId = "TASK_" + (++pm.taskCount);
        Bundle extras = new Bundle();
        extras.putInt("action", 10001);
        extras.putString("taskid", taskId);
        extras.putByteArray("payload", payload);
        pm.send(new Delivery() {
            public void to(GTIntentService s) {
                s.onReceiveMessageData(pm.appContext, new GTTransmitMessage(pm.appId(), taskId,
                        UUID.randomUUID().toString().replace("-", ""), payload, pm.appContext.getPackageName(), pm.clientId));
            }
        }, extras);
        return true;
    }

    private String appId() {
        try {
            Bundle meta = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("PUSH_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private interface Delivery {
        void to(GTIntentService service);
    }

    /**
     * Hands a callback to the registered service; while none is registered, sends the legacy
     * broadcast instead (none where legacy is null).
     */
    private void send(final Delivery delivery, final Bundle legacy) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (serviceClass == null) {
                    if (legacy != null) appContext.sendBroadcast(new Intent("com.igexin.sdk.action." + appId())
                            .setPackage(appContext.getPackageName()).putExtras(legacy));
                    return;
                }
                try {
                    delivery.to(GTIntentService.create(appContext, serviceClass));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
