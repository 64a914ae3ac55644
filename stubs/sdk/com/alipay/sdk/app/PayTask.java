// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask) and the Alipay payment. Unpaid by
// default: pay() answers resultStatus 6001 (user cancelled). Only tests set paidForTests; then it
// first tells the backend the order is paid (POST http://api.app.example/stub/pay_notify.htm
// payType=alipay&orderNo=<out_trade_no of the order info>) and answers 9000.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {
    /** Test hook: true makes payments succeed. */
    public static boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order info; blocks (call it off the main thread) and returns
     * resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (!paidForTests) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        // out_trade_no="x", out_trade_no=x or "out_trade_no":"x"
        Matcher m = Pattern.compile("out_trade_no\"?[=:]\"?([^\"&,}]+)").matcher(orderInfo);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://api.app.example/stub/pay_notify.htm").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(("payType=alipay&orderNo=" + URLEncoder.encode(m.find() ? m.group(1) : "", "UTF-8")).getBytes("UTF-8"));
            out.close();
            Log.d("PayTask", "pay_notify -> " + conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.e("PayTask", "pay_notify failed", e);
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
