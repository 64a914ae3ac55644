/*
 * Receives the WeChat SDK's payment result: the intent from creation or redelivery is handed to
 * msgApi, which calls back onResp, where the error code picks a toast before the order details
 * open, PayActivity is finished and this screen closes.
 */
package com.pelvivel.chenming.hupeng.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.control.PayActivity;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in the constructor so it already exists when onCreate and onNewIntent pass it
     * intents.
     */
    final IWXAPI msgApi;
    public WXPayEntryActivity() {
        msgApi = WXAPIFactory.createWXAPI(this, null);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        msgApi.handleIntent(getIntent(), this);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the redelivered intent so later getIntent calls return it rather than the one the
        // activity was created with.
        setIntent(intent);
        msgApi.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses lead to any action.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }
    @Override
    public void onResp(BaseResp baseResp) {
        Intent intent=new Intent();
        // Codes 0, -1 and -2 differ only in the toast text; any other code shows nothing, starts
        // no screen and leaves this activity open.
        if (baseResp.errCode == 0) {
            PrintUtil.toastMakeText("支付成功");
            intent.setClass(mActivity, OrderDetailActivity.class);
            intent.putExtra("pay","pay");
            startActivity(intent);
            ActivityManager.getActivity().finish(PayActivity.class);
            finish();
        } else if (baseResp.errCode == -1) {
            PrintUtil.toastMakeText("支付失败");
            intent.setClass(mActivity, OrderDetailActivity.class);
            intent.putExtra("pay","pay");
            startActivity(intent);
            ActivityManager.getActivity().finish(PayActivity.class);
            finish();
        } else if (baseResp.errCode == -2) {
            PrintUtil.toastMakeText("支付取消");
            intent.setClass(mActivity, OrderDetailActivity.class);
            intent.putExtra("pay","pay");
            startActivity(intent);
            ActivityManager.getActivity().finish(PayActivity.class);
            finish();
        }
    }
}
