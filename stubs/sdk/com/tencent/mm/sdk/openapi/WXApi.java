// Stand-in for the WeChat open SDK: the IWXAPI implementation, playing the installed WeChat app.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

class WXApi implements IWXAPI {
    private static final String COMMAND_TYPE = "_wxapi_command_type", ERR_CODE = "_wxapi_baseresp_errcode";
    private static final int COMMAND_PAY_BY_WX = 5;

    private final Context context;
    private String appId;

    WXApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true, whether or not WeChat is installed; the real SDK checks the device.
        return true;
    }

    /** Plays WeChat paying: the answer (unpaid: -2) goes to the app's WXPayEntryActivity on the main thread. */
    @Override
    public boolean sendReq(BaseReq req) {
        // Any request other than a PayReq fails this cast with ClassCastException, where the real
        // SDK accepts other BaseReq kinds. The PayReq fields are never checked.
        final PayReq pay = (PayReq) req;
        final boolean paid = WXAPIFactory.paidForTests;
        final Handler main = new Handler(Looper.getMainLooper());
        final Runnable answer = new Runnable() {
            @Override
            public void run() {
                context.startActivity(new Intent()
                        .setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(COMMAND_TYPE, COMMAND_PAY_BY_WX)
                        .putExtra(ERR_CODE, paid ? 0 : -2)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        if (!paid) {
            main.post(answer);
        } else {
            // The backend hears of the payment before the app gets the answer.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    notifyPaid(pay.prepayId);
                    main.post(answer);
                }
            }).start();
        }
        return true;
    }

    /** Reads WeChat's answer from the Intent and passes it to onResp; false if it carries none. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(COMMAND_TYPE)) return false;
        // A plain BaseResp carrying only errCode, where the real SDK gives a PayResp for pay
        // answers.
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }

    private static void notifyPaid(String prepayId) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://api.app.example/stub/pay_notify.htm").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("payType=wechat&orderNo=" + URLEncoder.encode(prepayId, "UTF-8")).getBytes("UTF-8"));
            out.close();
            Log.d("WXApi", "pay_notify -> " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.e("WXApi", "pay_notify failed", e);
        }
    }
}
