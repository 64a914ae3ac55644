// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory) and the WeChat app's
// payment. Unpaid by default: a pay request is answered errCode -2 (user cancelled). Only tests set
// paidForTests; then the stand-in first tells the backend the order is paid (POST
// http://api.app.example/stub/pay_notify.htm payType=wechat&orderNo=<prepayId>) and answers 0.
// The answer reaches the app's <package>.wxapi.WXPayEntryActivity through an Intent, as WeChat does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    /** Test hook: true makes pay requests succeed. */
    public static boolean paidForTests;

    /** Only keeps the context: it may be an Activity that is not attached yet. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }
}
