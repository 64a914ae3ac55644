/*
 * Shows the pay summary for an activity booking and takes payment through either Alipay or WeChat
 * Pay. onCreate loads the summary through UserBo.payUi. Tapping the pay button picks the method;
 * toSendOrder then creates an order when BaseApplication holds no orderId, and togetPayParmas
 * fetches the parameters for that order. WeChat parameters go straight to the WeChat API. The
 * Alipay string is paid on a worker thread whose result comes back through mHandler, which opens
 * OrderDetailActivity and closes this screen. The order id is shared through BaseApplication,
 * while isClickable, payType and payInfo carry state between the click and the asynchronous
 * callbacks.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Pay;
import com.pelvivel.chenming.hupeng.entity.WChatPay;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 支付
 */
public class PayActivity extends BaseActivity {
    @FindViewById(id = R.id.tv_actName)
    private TextView tv_actName;    //活动名
    @FindViewById(id = R.id.tv_date)
    private TextView tv_date;   //日期
    @FindViewById(id = R.id.tv_num)
    private TextView tv_num;    //游玩人数
    @FindViewById(id = R.id.tv_fee)
    private TextView tv_fee;    //出行总费用
    @FindViewById(id = R.id.radio_alipay)
    private RadioButton radio_alipay;
    @FindViewById(id = R.id.radio_wchatpay)
    private RadioButton radio_wchatpay;
    @FindViewById(id = R.id.alipay_layout)
    private RelativeLayout alipay_layout;
    @FindViewById(id = R.id.wchat_layout)
    private RelativeLayout wchat_layout;
    @FindViewById(id = R.id.btn_toPay)
    private Button btn_toPay;
    @FindViewById(id = R.id.line)
    private View line;

    private WaitDialog waitDialog;

    /**
     * Read from the launching Intent and sent with both the summary request and the order-creation
     * request.
     */
    private String specificationsId;
    private String inventoryId;
    //订单ID
    private String orderId;
    /**
     * Set to "alipay" or "wechat" on the pay click and sent to UserBo.toPay; togetPayParmas treats
     * any value other than "wechat" as Alipay.
     */
    private String payType = "";    //支付方式
    /**
     * Data string returned by UserBo.toPay; the Alipay worker thread passes it unchanged to
     * PayTask.pay.
     */
    private String payInfo = "";
    /**
     * Lock against double submission: cleared once a method is chosen and set back to true on the
     * failure branches in this class, so pay taps are ignored while a request is in flight.
     */
    public boolean isClickable = true;
    //微信支付
    final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, null);
    //支付宝支付
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created as an activity field on the main thread, so messages posted from the Alipay worker
     * thread are handled on the UI thread, where toasts and starting activities are allowed.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw string returned by PayTask.pay; only the status code is used,
                    // to choose the toast.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    Intent detail = new Intent();
                    // The toasts treat "9000" as success and "8000" as still pending; any other
                    // code, including a null status, falls through to the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                       PrintUtil.toastMakeText("支付成功");

                    } else if (TextUtils.equals(resultStatus, "8000")) {

                        PrintUtil.toastMakeText("等待支付结果..");
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        PrintUtil.toastMakeText("支付失败");


                    }
                    // Whatever the status, the order detail screen is opened with the extra
                    // pay=pay and this screen is finished.
                    detail.setClass(mActivity, OrderDetailActivity.class);
                    detail.putExtra("pay", "pay");
                    startActivity(detail);
                    finish();
                    break;
                }

                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the WeChat API before WChat sends any PayReq.
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
        setContentView(R.layout.activity_pay);
            specificationsId = getIntent().getStringExtra("specificationsId");
            inventoryId = getIntent().getStringExtra("inventoryId");
        // May be empty when no order exists yet; toSendOrder reads BaseApplication again at click
        // time rather than this copy.
        orderId = BaseApplication.getInstance().orderId;
        initBar();
        // initView must run before initData, because initData shows the WaitDialog that initView
        // creates.
        initView();
        initData();
        initListener();
    }

    //加载支付信息
    private void initData() {
        waitDialog.show();
        // The dialog is dismissed on both outcomes; on failure the error is printed and the
        // summary views keep their layout text.
        UserBo.payUi(BaseApplication.getInstance().projectId, specificationsId, inventoryId, orderId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    Add(result.getObj(Pay.class));
                } else {
                    result.printErrorMsg();
                }
            }
        });

    }

    private void Add(Pay pay) {
        tv_actName.setText(pay.getRouteTitle());
        tv_date.setText(pay.getActivityTime());
        tv_num.setText(pay.getNumber());
        // An empty or null total leaves the fee view unchanged; otherwise every ".00" is removed,
        // so "128.00" shows as "￥  128" while "128.50" stays as is.
        if (!TextUtils.isEmpty(pay.getTotalFee())) {
            tv_fee.setText("￥  " + pay.getTotalFee().replace(".00", ""));
        }
    }
    private void initView() {
        // Hides the divider view and tints the title bar set up by initBar.
        line.setVisibility(View.GONE);
        bar_backround.setBackgroundColor(getResources().getColor(R.color.yellow));
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        alipay_layout.setOnClickListener(clickListener);
        wchat_layout.setOnClickListener(clickListener);
        btn_toPay.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.btn_toPay:
                    // The method choice and the lock apply only when no request is in flight; with
                    // neither radio checked, a toast asks for a method, the lock stays open, and
                    // the break skips toSendOrder.
                    if (isClickable) {

                        //判断支付方式
                        if (radio_alipay.isChecked()) {
                            payType = "alipay";
                            isClickable= false;
                        } else if (radio_wchatpay.isChecked()) {
                            payType = "wechat";
                            isClickable= false;
                        } else {
                            isClickable= true;
                       PrintUtil.toastMakeText("请选择支付方式");
                            break;
                        }
                        //支付操作
                        toSendOrder();
                    }

                    break;
                case R.id.alipay_layout:

                    // Tapping the whole row checks its radio; the pay click later reads the radio
                    // states directly.
                    if (!radio_alipay.isChecked()) {
                        radio_alipay.setChecked(true);
                    }


                    break;
                case R.id.wchat_layout:

                    if (!radio_wchatpay.isChecked()) {
                        radio_wchatpay.setChecked(true);
                    }

                    break;
            }
        }
    };

    /**
     * 如果Order为空则生成【订单】生成【支付参数】
     */
    private void toSendOrder() {
        //判断用户订单号是否为空
        if (TextUtils.isEmpty(BaseApplication.getInstance().orderId)) {
            // The dialog stays up across both requests and is dismissed by WChat, aliPay or a
            // failure branch.
            waitDialog.show();
            UserBo.setOrder(BaseApplication.getInstance().projectId, specificationsId, inventoryId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        // Stores the new order id in BaseApplication, so togetPayParmas uses it
                        // and a retry after a failed parameter request reuses it instead of
                        // creating another order.
                        BaseApplication.getInstance().orderId = result.getData();
                        togetPayParmas();
                    } else {
                        isClickable = true;
                        waitDialog.dismiss();
                        result.printErrorMsg();
                    }
                }
            });
        } else {//存在订单号_请求支付参数
            togetPayParmas();
        }
    }

    /**
     * Requests payment parameters for the current payType and order id. payInfo is saved before
     * the success check. On success, "wechat" parses the result into WChatPay and every other type
     * goes to aliPay; on failure the button is unlocked, the dialog hidden and the error printed.
     */
    private void togetPayParmas() {

        //获取支付参数签名
        UserBo.toPay(payType, BaseApplication.getInstance().orderId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                payInfo = result.getData();
                //返回正常
                if (result.isSuccess()) {
                    //微信支付
                    if (payType.equals("wechat")) {
                        WChat(result.getObj(WChatPay.class));
                        //支付宝支付
                    } else {
                        aliPay();
                    }
                } else {
                    isClickable = true;
                    waitDialog.dismiss();
                    result.printErrorMsg();
                }

            }
        });
    }

    //微信支付
    private void WChat(WChatPay wChatPay) {
        //判断微信是否安装
        if (!wxapi.isWXAppInstalled()) {
            // Without the WeChat app installed nothing is sent, and the lock is released so
            // another method can be tried.
            PrintUtil.toastMakeText("请安装微信客户端");
            isClickable= true;
            waitDialog.dismiss();
        } else {
            // Copies each server-provided field of WChatPay unchanged into the request.
            final PayReq req = new PayReq();
            req.appId = wChatPay.getAppid();
            req.partnerId = wChatPay.getPartnerid();
            req.prepayId = wChatPay.getPrepayid();
            req.packageValue = wChatPay.getPackageStr();
            req.nonceStr = wChatPay.getNoncestr();
            req.timeStamp = wChatPay.getTimestamp();
            req.sign = wChatPay.getSign();
            // sendReq hands the request to the WeChat app; this class handles no result callback
            // for it.
            wxapi.sendReq(req);
            waitDialog.dismiss();
        }
    }

    /**
     * 支付宝
     */
    public void aliPay() {

        // The payment starts only while the Alipay radio is still checked.
        if(radio_alipay.isChecked()) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(mActivity);
                    // PayTask.pay blocks until the Alipay flow ends, which is why it runs on a new
                    // thread; the second argument asks the SDK to show its loading indicator.
                    String result = alipay.pay(payInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    // Posts the raw result string under SDK_PAY_FLAG so mHandler handles it on the
                    // UI thread.
                    mHandler.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
            // Runs right after the thread starts, not after payment ends.
            waitDialog.dismiss();
        }
    }
}
