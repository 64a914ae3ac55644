/*
 * Shows one order's details, loaded by the order id held in BaseApplication, and lays the screen
 * out for the order's state. initData fetches the order into orderDetail, stops any running
 * countdown, then calls addView. addView fills the views, sets the overflow-menu items and, for
 * normal orders, calls BottomView for the fee line and the pay, invoice and review buttons; the
 * photo grid adapter reads the same orderDetail. Unpaid orders start a one-second countdown
 * through endTimer, which reloads the order when it runs out. The click handler picks its action
 * from the labels BottomView wrote, and a REFRESH broadcast or an OK result on request code 1
 * triggers a reload.
 */
package com.pelvivel.chenming.hupeng.control.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.PayActivity;
import com.pelvivel.chenming.hupeng.control.PhotoPreviewActivity;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.LaunchDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.OrderDetail;
import com.pelvivel.chenming.hupeng.popwindow.SelectPopwindow;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.pelvivel.chenming.hupeng.view.NoScrollGridView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

public class OrderDetailActivity extends BaseActivity {

    /**
     * Action the receiver below reloads on; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    public static String ACTION_NAME = "REFRESH";

    @FindViewById(id = R.id.img_act)
    private ImageView img_act;
    @FindViewById(id = R.id.tv_date)
    private TextView tv_date;
    @FindViewById(id = R.id.tv_actName)
    private TextView tv_actName;
    @FindViewById(id = R.id.tv_longTime)
    private TextView tv_longTime;
    @FindViewById(id = R.id.tv_num)
    private TextView tv_num;
    @FindViewById(id = R.id.tv_orderId)
    private TextView tv_orderId;
    @FindViewById(id = R.id.tv_createTime)
    private TextView tv_createTime;
    @FindViewById(id = R.id.tv_totalFee)
    private TextView tv_totalFee;
    @FindViewById(id = R.id.tv_state)
    private TextView tv_state;
    @FindViewById(id = R.id.tv_orderState)
    private TextView tv_orderState;
    @FindViewById(id = R.id.tv_payTime)
    private TextView tv_payTime;
    @FindViewById(id = R.id.tv_closeOrder)
    private TextView tv_closeOrder;
    @FindViewById(id = R.id.tv_time)
    private TextView tv_time;
    @FindViewById(id = R.id.layout_discuss)
    private LinearLayout layout_discuss;
    @FindViewById(id = R.id.tv_disTime)
    private TextView tv_disTime;
    @FindViewById(id = R.id.tv_content)
    private TextView tv_content;
    @FindViewById(id = R.id.gridView)
    private NoScrollGridView gridView;
    @FindViewById(id = R.id.btn_discuss)
    private Button btn_discuss;
    @FindViewById(id = R.id.btn_toPay)
    private Button btn_toPay;
    @FindViewById(id = R.id.tv_rule)
    private TextView tv_rule;
    @FindViewById(id = R.id.layout_addView_fee)
    private LinearLayout layout_addView_fee;
    @FindViewById(id = R.id.layout_addView)
    private RelativeLayout layout_addView;
    @FindViewById(id = R.id.layout_addText)
    private LinearLayout layout_addText;
    @FindViewById(id = R.id.tv_refrundTime)
    private TextView tv_refrundTime;
    @FindViewById(id = R.id.tv_hadRefundTime)
    private TextView tv_hadRefundTime;



    /**
     * Seconds left before an unpaid order closes; set in addView and counted down once per second
     * by the endTimer runnable.
     */
    private long time;
    /**
     * Countdown handler and task; both stay null until an unpaid order first starts a timer, which
     * is why initData and onDestroy check them before removing callbacks.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Overflow menu under img_right; addView sets its items for the current state before the icon
     * can be tapped.
     */
    private SelectPopwindow selectPopwindow;
    private WaitDialog waitDialog;
    /**
     * Latest order loaded by initData; null until the first successful load, and the pay, review
     * and menu handlers, addView, BottomView and the adapter all read it.
     */
    private OrderDetail orderDetail;
    /**
     * Extras read once in onCreate: isRefund gates the invoice button in BottomView, and a
     * non-empty pay makes the paid companion path in addView show a dialog.
     */
    private String isRefund;
    private String pay;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.bar_left:
                    // The back arrow and the back key both finish with RESULT_OK, so the caller
                    // gets an OK result when this screen is left either way.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.img_right:
                    // Passes the order's companion flag to the menu before showing it; the menu's
                    // items were already set by addView for the current state.
                    selectPopwindow.id(orderDetail.getUserCompanion());
                    selectPopwindow.showAsDropDown(img_right,0,0);
                    break;
                case R.id.tv_rule:
                    intent = new Intent();
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT", "3");
                    startActivity(intent);
                    break;
                case R.id.btn_toPay:
                    // The action follows the label BottomView wrote: '付款' opens payment, '申请发票'
                    // opens the invoice screen, and any other label, such as '已申请发票', does
                    // nothing.
                    if (btn_toPay.getText().toString().equals("付款")){
                        intent = new Intent();
                        intent.setClass(mActivity, PayActivity.class);
                        // PayActivity gets the order and project ids through the BaseApplication
                        // singleton rather than the intent, while the specification and inventory
                        // ids go as extras.
                        BaseApplication.getInstance().orderId = orderDetail.getOrderId();
                        BaseApplication.getInstance().projectId = orderDetail.getProjectId();
                        intent.putExtra("specificationsId",orderDetail.getSpecificationsId());
                        intent.putExtra("inventoryId",orderDetail.getInventoryId());
                        startActivity(intent);
                    }else if (btn_toPay.getText().toString().equals("申请发票")){
                        intent = new Intent();
                        intent.setClass(mActivity, InvoiceActivity.class);
                        BaseApplication.getInstance().orderId = orderDetail.getOrderId();
                        intent.putExtra("fee",orderDetail.getTotalFee());
                        // Request code 1 makes onActivityResult reload the order when the invoice
                        // screen returns OK.
                        startActivityForResult(intent,1);
                    }
                    break;
                case R.id.btn_discuss:
                    // A tap on an already reviewed order is ignored; otherwise FunTimeActivity
                    // opens with request code 1, so an OK result reloads the page.
                    if (!btn_discuss.getText().toString().equals("已评价")){
                        intent = new Intent();
                        intent.setClass(mActivity, FunTimeActivity.class);
                        BaseApplication.getInstance().orderId = orderDetail.getOrderId();
                        intent.putExtra("type","funActivity");
                        intent.putExtra("projectId",orderDetail.getProjectId());
                        startActivityForResult(intent,1);
                    }
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        // Either extra may be null; later code tests both with TextUtils.isEmpty before comparing
        // them.
        isRefund = getIntent().getStringExtra("isRefund");
        pay = getIntent().getStringExtra("pay");

        // initView must run before initData, since the load shows waitDialog and addView fills
        // selectPopwindow; the receiver is registered before the first load starts.
        initBar();
        initView();
        registerBoradcastReceiver();
        initData();
        initListener();

    }

    private void initView() {
        // img_right becomes the overflow-menu trigger; addView decides for each state whether it
        // is visible.
        img_right.setImageResource(R.mipmap.ic_more);
        waitDialog = new WaitDialog(mActivity);
        selectPopwindow = new SelectPopwindow(mActivity);
    }

    private void initData() {
        // The wait dialog is dismissed on success and on failure; a failed load only prints the
        // error and leaves the previous views as they were.
        waitDialog.show();
        // The order id is read from BaseApplication, so whichever screen opens this one must set
        // it first.
        UserBo.orderDetail(BaseApplication.getInstance().orderId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    orderDetail = result.getObj(OrderDetail.class);
                    // The fresh state decides again whether a countdown runs, so the old one stops.
                    if (handler != null && runnable != null)
                        handler.removeCallbacks(runnable);
                    addView();
                    // Setting the adapter again after each load makes the grid re-read the photo
                    // wall of the new orderDetail.
                    gridView.setAdapter(adapter);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void addView() {
        // Fields shared by every state are filled first; createTime must be a numeric string or
        // Long.valueOf throws.
        GeekBitmap.display(img_act, orderDetail.getRoutePicTure());
        tv_date.setText(TimeUtil.getDateToStringDate(Long.valueOf(orderDetail.getCreateTime())));
        tv_actName.setText(orderDetail.getRouteTitle());
        tv_longTime.setText(orderDetail.getActivityTime());
        tv_num.setText(orderDetail.getNumber() + "人");
        tv_orderId.setText("订单编号：" + orderDetail.getOrderId());
        tv_createTime.setText("创建时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getCreateTime())));

        // Orders whose operatingClose is 'y' take this branch: each listed state gets a closed
        // title and the fee view from addFeeView, and BottomView is never called here.
        if (orderDetail.getOperatingClose().equals("y")){
            // A state other than the four listed leaves the state-specific views untouched.
            switch (orderDetail.getOrderState()) {
                case "haspaid":
                    img_right.setVisibility(View.GONE);
                    tv_state.setText("订单关闭-已付款");
                    bar_title.setText("已付款");
                    tv_orderState.setText("狐朋官方关闭");
                    tv_payTime.setText("付款时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getPayTime())));
                    tv_payTime.setVisibility(View.VISIBLE);
                    // The reason line is shown only for a non-empty refund remark and hidden
                    // otherwise, so a reload cannot leave an old reason on screen.
                    if (!TextUtils.isEmpty(orderDetail.getRefundRemark())){
                        tv_closeOrder.setText("原因：" + orderDetail.getRefundRemark());
                        tv_closeOrder.setVisibility(View.VISIBLE);
                    }else{
                        tv_closeOrder.setVisibility(View.GONE);
                    }
                    // Clearing the container first keeps a reload from stacking a second fee view
                    // under the first.
                    layout_addView_fee.removeAllViews();
                    layout_addView_fee.addView(addFeeView(orderDetail.getOrderState()));
                    break;
                case "waitrefund":
                    img_right.setVisibility(View.GONE);
                    tv_state.setText("订单关闭-待退款");
                    bar_title.setText("订单关闭-待退款");
                    tv_orderState.setText("等待狐朋退款");
                    tv_payTime.setText("付款时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getPayTime())));
                    layout_addView_fee.removeAllViews();
                    layout_addView_fee.addView(addFeeView(orderDetail.getOrderState()));
                    tv_refrundTime.setVisibility(View.VISIBLE);
                    layout_addText.setVisibility(View.VISIBLE);
                    tv_payTime.setVisibility(View.VISIBLE);
                    tv_hadRefundTime.setVisibility(View.VISIBLE);
                    layout_addView.setVisibility(View.GONE);
                    break;
                case "hasrefund":
                    tv_state.setText("订单关闭-已退款");
                    bar_title.setText("订单关闭-已退款");
                    tv_orderState.setText("卖家已退款");
                    tv_hadRefundTime.setText("退款时间："+ TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getRefundTime())));
                    layout_addView_fee.removeAllViews();
                    layout_addView_fee.addView(addFeeView(orderDetail.getOrderState()));
                    // Once an order is refunded, deleting it is the only menu action, so the menu
                    // icon is shown again.
                    selectPopwindow.setStr(new String[]{"删除订单"});
                    img_right.setVisibility(View.VISIBLE);
                    layout_addView.setVisibility(View.GONE);
                    break;
                case "refundclose":
                    tv_state.setText("订单关闭");
                    bar_title.setText("订单关闭");
                    // An empty refund time means the order closed without a refund, so the label
                    // names the order rather than the refund.
                    if (TextUtils.isEmpty(orderDetail.getRefundTime())){
                        tv_orderState.setText("订单已关闭");
                    }else{
                        tv_orderState.setText("退款已关闭");
                    }
                    selectPopwindow.setStr(new String[]{"删除订单"});
                    layout_addView_fee.removeAllViews();
                    layout_addView_fee.addView(addFeeView(orderDetail.getOrderState()));
                    img_right.setVisibility(View.VISIBLE);
                    layout_addView.setVisibility(View.GONE);
                    break;
            }
            tv_actName.setText(orderDetail.getRouteTitle());
            tv_longTime.setText(orderDetail.getActivityTime());
            tv_num.setText(orderDetail.getNumber() + "人");
            tv_orderId.setText("订单编号：" + orderDetail.getOrderId());
            tv_createTime.setText("创建时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getCreateTime())));

        }else{
            // Normal orders: each case sets labels and menu items, and most then hand the fee line
            // and buttons to BottomView, always passing isClose as 'n'.
            switch (orderDetail.getOrderState()) {
                case "unpaid":
                    tv_state.setText("待付款");
                    bar_title.setText("待付款");
                    tv_orderState.setText("等待买家付款");

                    // createTime minus systemTime is the order's age in negative milliseconds;
                    // dividing by 1000 gives seconds, and adding 10800 leaves the seconds
                    // remaining in a 3-hour window. An order created 1,000,000 ms ago gives -1000
                    // + 10800 = 9800 seconds, about 2 h 43 min, while one created four hours ago
                    // gives -14400 + 10800 = -3600.
                    time = Long.valueOf(orderDetail.getCreateTime()) - Long.valueOf(orderDetail.getSystemTime());
                    time = time / 1000;
                    time += 3 * 3600;
                    // A non-positive result means the 3-hour window has already passed, so no
                    // timer is started.
                    if (time > 0) {
                        endTimer();
                    } else {
                        tv_time.setText("订单已关闭");
                    }

                    // Only unpaid orders offer cancelling from the menu.
                    selectPopwindow.setStr(new String[]{"取消订单"});
                    img_right.setVisibility(View.VISIBLE);
                    BottomView("unpaid", "n", false);
                    layout_addView.setVisibility(View.VISIBLE);

                    break;
                case "haspaid":
                    tv_state.setText("已付款");
                    bar_title.setText("已付款");
                    tv_orderState.setText("买家已付款");

                    tv_payTime.setText("付款时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getPayTime())));
                    tv_payTime.setVisibility(View.VISIBLE);

                    // Companion orders of type 'notselect' get a second menu item, and if the
                    // screen was opened with a pay extra, a dialog chosen by the user's companion
                    // flag appears as well.
                    if (orderDetail.getIsCompanion().equals("y")){
                        if (orderDetail.getOrderType().equals("notselect")){
                            // pay is read once in onCreate and never cleared, so this dialog shows
                            // again on every reload while the order stays paid.
                            if (!TextUtils.isEmpty(pay)){
                                // A companion flag of 'n' shows a CancelDialog set up with
                                // 'return_launch'; any other value shows a LaunchDialog whose
                                // confirm button opens TrueLaunchActivity.
                                if (orderDetail.getUserCompanion().equals("n")){
                                    CancelDialog cancelDialog = new CancelDialog(mActivity);
                                    cancelDialog.initData("return_launch",null);
                                    cancelDialog.show();
                                }else{



                                    // Declared final so the anonymous listener can dismiss it.
                                    final LaunchDialog launchDialog = new LaunchDialog(mActivity);
                                    launchDialog.show();

                                    launchDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            launchDialog.dismiss();
                                            mActivity.startActivity(new Intent(mActivity,TrueLaunchActivity.class));
                                        }
                                    });

                                }
                            }
                            selectPopwindow.setStr(new String[]{"申请退款","发起结伴"});
                        }else{
                            selectPopwindow.setStr(new String[]{"申请退款"});
                        }
                    }else{
                        selectPopwindow.setStr(new String[]{"申请退款"});
                    }

                    img_right.setVisibility(View.VISIBLE);

                    BottomView("haspaid", "n", false);
                    layout_addView.setVisibility(View.VISIBLE);

                    break;
                case "waitrefund":
                    // A waiting-refund order shows both the pay time and the refund request time
                    // and hides the menu; payTime and applyRefundTime must be numeric strings.
                    img_right.setVisibility(View.GONE);
                    tv_state.setText("待退款");
                    bar_title.setText("待退款");
                    tv_orderState.setText("等待狐朋退款");
                    tv_payTime.setText("付款时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getPayTime())));
                    tv_payTime.setVisibility(View.VISIBLE);
                    tv_refrundTime.setText("申请退款时间：" + TimeUtil.getDateToStringOrder(Long.valueOf(orderDetail.getApplyRefundTime())));
                    tv_refrundTime.setVisibility(View.VISIBLE);
                    layout_addText.setVisibility(View.VISIBLE);

                    BottomView("waitrefund", "n", false);
                    layout_addView.setVisibility(View.VISIBLE);

                    break;
                case "hasrefund":
                    tv_state.setText("已退款");
                    bar_title.setText("已退款");
                    tv_orderState.setText("卖家已退款");
                    // A refunded order shows the fee view with its refund row but does not call
                    // BottomView, so the pay button keeps whatever the layout or an earlier load
                    // gave it.
                    layout_addView_fee.removeAllViews();
                    layout_addView_fee.addView(addFeeView(orderDetail.getOrderState()));

                    selectPopwindow.setStr(new String[]{"删除订单"});

                    img_right.setVisibility(View.VISIBLE);

                    break;
                case "refundclose":
                    tv_state.setText("订单关闭");
                    bar_title.setText("订单关闭");
                    if (TextUtils.isEmpty(orderDetail.getRefundTime())){
                        tv_orderState.setText("订单已关闭");
                    }else{
                        tv_orderState.setText("退款已关闭");
                    }

                    selectPopwindow.setStr(new String[]{"删除订单"});

                    img_right.setVisibility(View.VISIBLE);

                    BottomView("refundclose", "n", false);
                    layout_addView.setVisibility(View.VISIBLE);

                    break;
                // A cancelled order sets only its labels and menu; the bottom area is left as it
                // was.
                case "cancel":
                    tv_state.setText("已取消");
                    bar_title.setText("已取消");
                    tv_orderState.setText("买家已取消");

                    selectPopwindow.setStr(new String[]{"删除订单"});

                    img_right.setVisibility(View.VISIBLE);

                    break;
                case "complete":
                    tv_state.setText("已完成");
                    bar_title.setText("已完成");
                    tv_orderState.setText("活动结束");

                    // Only 'complete' passes true, so the review button and review area can appear
                    // only for completed orders.
                    BottomView("complete", "n", true);
                    layout_addView.setVisibility(View.VISIBLE);

                    break;
            }
        }

    }

    /**
     * Builds a fee view from layout_fee_view and shows its refund row only for 'hasrefund'. The
     * inflated view is returned for the caller to add, while the total is written to the
     * activity's tv_totalFee.
     */
    private View addFeeView(String orderstate) {
        View view = mInflater.inflate(R.layout.layout_fee_view, null);
        final RelativeLayout layout_refund = view.findViewById(R.id.layout_refund);
        final TextView tv_refund_totalFee = view.findViewById(R.id.tv_refund_totalFee);

        if (orderstate.equals("hasrefund")) {
            layout_refund.setVisibility(View.VISIBLE);
        } else {
            layout_refund.setVisibility(View.GONE);
        }
        tv_totalFee.setText("￥ " + orderDetail.getTotalFee());
        tv_refund_totalFee.setText("￥ " + orderDetail.getRefundFee());
        return view;
    }

    /**
     * Grid adapter over orderDetail's photo wall, a ';'-separated list of images; each position
     * also serves as item and id.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        class ViewHolder {
            ImageView img_photoWall;

            public ViewHolder(View view) {
                img_photoWall = view.findViewById(R.id.img_photoWall);
            }

        }

        @Override
        public int getCount() {
            // With no fun activity the grid is empty. Otherwise the count is the number of split
            // segments: 'a;b;c' gives 3, a trailing ';' adds nothing because split drops trailing
            // empty strings, and an empty wall still counts as 1.
            if (orderDetail.getFunActivity() == null) {
                return 0;
            }
            return orderDetail.getFunActivity().getPhotoWall().split(";").length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell reuses the holder stored in its tag; a new cell inflates
            // item_gridview_fun and stores a fresh holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_gridview_fun, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The wall is split again for each cell, and the appended query asks the image service
            // for a 190 by 190 fill crop at quality 90.
            GeekBitmap.display(holder.img_photoWall, orderDetail.getFunActivity().getPhotoWall().split(";")[position]
                    + "?x-oss-process=image/resize,m_fill,w_190,h_190,limit_0/auto-orient,0/quality,q_90");
            // The listener is replaced on every bind so a recycled cell opens the preview at its
            // current position; the preview receives the whole wall and the position as a string.
            holder.img_photoWall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, PhotoPreviewActivity.class);
                    intent.putExtra("photoWall", orderDetail.getFunActivity().getPhotoWall());
                    intent.putExtra("position", "" + position);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    };


    /**
     * Fills the total line, the review area and the pay button for normal orders. isShowDiscuss is
     * true only from the 'complete' case, and in the paid state the invoice button also needs
     * isClose to be 'n'.
     */
    private void BottomView(String orderState, String isClose, boolean isShowDiscuss) {

        tv_totalFee.setText("合计：￥" + orderDetail.getTotalFee());

        // The review button shows only when isShowDiscuss is true and isActivityBegin is 'y'. Then
        // an empty isDiscuss hides both views, 'y' shows the read-only review, and any other value
        // asks for a photo review.
        if (TextUtils.isEmpty(orderDetail.getIsActivityBegin())) {
            btn_discuss.setVisibility(View.GONE);
            layout_discuss.setVisibility(View.GONE);
        } else if (!isShowDiscuss) {
            btn_discuss.setVisibility(View.GONE);
            layout_discuss.setVisibility(View.GONE);
        } else if (orderDetail.getIsActivityBegin().equals("y")) {
            if (TextUtils.isEmpty(orderDetail.getIsDiscuss())) {
                btn_discuss.setVisibility(View.GONE);
                layout_discuss.setVisibility(View.GONE);
            } else if (orderDetail.getIsDiscuss().equals("y")) {
                btn_discuss.setText("已评价");
                btn_discuss.setTextColor(getResources().getColor(R.color.gray_text));
                btn_discuss.setBackgroundResource(R.drawable.button_gray);

                // A reviewed order needs getFunActivity to be non-null here; release time and
                // remark are filled only when non-empty, so a missing value keeps the previous
                // text.
                if (!TextUtils.isEmpty(orderDetail.getFunActivity().getReleaseTime())){
                    tv_disTime.setText(TimeUtil.getDateToStringDotted(Long.valueOf(orderDetail.getFunActivity().getReleaseTime())));
                }
                if (!TextUtils.isEmpty(orderDetail.getFunActivity().getRemark())){
                    tv_content.setText(orderDetail.getFunActivity().getRemark());
                }
                layout_discuss.setVisibility(View.VISIBLE);
            } else {
                btn_discuss.setText("上传照片评价");
                btn_discuss.setTextColor(getResources().getColor(R.color.red));
                btn_discuss.setBackgroundResource(R.drawable.button_red);
                layout_discuss.setVisibility(View.GONE);
            }
            btn_discuss.setVisibility(View.VISIBLE);
        } else {
            btn_discuss.setVisibility(View.GONE);
            layout_discuss.setVisibility(View.GONE);
        }




        // A range starting at 3 skips the three-character label '合计：', so in '合计：￥120' (length 7)
        // only '￥120' is styled; the paid case starts at 0 and covers the whole line.
        switch (orderState) {
            case "unpaid":
                CommUtils.initTextColorAndSize(tv_totalFee, getResources().getColor(R.color.black_text), Window.toPx(16), 3, tv_totalFee.getText().length());
                btn_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                btn_toPay.setText("付款");
                break;
            case "haspaid":
                CommUtils.initTextColorAndSize(tv_totalFee, getResources().getColor(R.color.red), Window.toPx(16), 0, tv_totalFee.getText().length());
                // If isRefund is empty, the button's visibility, label and background are left as
                // they were; 'y' together with isClose 'n' shows the button, and its label carries
                // the action the click handler reads.
                if (!TextUtils.isEmpty(isRefund)) {
                    if (isRefund.equals("y")) {
                        if (isClose.equals("n")) {
                            btn_toPay.setVisibility(View.VISIBLE);
                            // Any invoice state other than 'notapply' shows the applied label,
                            // which the click handler ignores; that branch keeps the previous
                            // background.
                            if (orderDetail.getInvoiceState().equals("notapply")){
                                btn_toPay.setBackgroundResource(R.drawable.waitpay_button);
                                btn_toPay.setText("申请发票");
                            }else{
                                btn_toPay.setText("已申请发票");
                            }
                        } else {
                            btn_toPay.setVisibility(View.GONE);
                        }
                    } else {
                        btn_toPay.setVisibility(View.GONE);
                    }
                }
                break;
            case "waitrefund":
                CommUtils.initTextColorAndSize(tv_totalFee, getResources().getColor(R.color.red), Window.toPx(16), 3, tv_totalFee.getText().length());
                btn_toPay.setVisibility(View.GONE);
                break;
            case "refundclose":
                CommUtils.initTextColorAndSize(tv_totalFee, getResources().getColor(R.color.red), Window.toPx(16), 3, tv_totalFee.getText().length());
                if (!TextUtils.isEmpty(isRefund)) {
                    if (isRefund.equals("y")) {
                        btn_toPay.setVisibility(View.VISIBLE);
                        if (orderDetail.getInvoiceState().equals("notapply")){
                            btn_toPay.setBackgroundResource(R.drawable.waitpay_button);
                            btn_toPay.setText("申请发票");
                        }else{
                            btn_toPay.setText("已申请发票");
                        }
                    } else {
                        btn_toPay.setVisibility(View.GONE);
                    }
                }
                break;
            case "complete":
                CommUtils.initTextColorAndSize(tv_totalFee, getResources().getColor(R.color.red), Window.toPx(16), 3, tv_totalFee.getText().length());
                if (!TextUtils.isEmpty(isRefund)) {
                    if (isRefund.equals("y")) {
                        btn_toPay.setVisibility(View.VISIBLE);
                        if (orderDetail.getInvoiceState().equals("notapply")){
                            btn_toPay.setBackgroundResource(R.drawable.waitpay_button);
                            btn_toPay.setText("申请发票");
                        }else{
                            btn_toPay.setText("已申请发票");
                        }
                    } else {
                        btn_toPay.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }


    /**
     * Starts a countdown on a new Handler bound to the calling thread's looper; each tick
     * decrements time, redraws the remaining time and posts itself again one second later.
     */
    private void endTimer() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                time--;
                // The formatted time is split on the full-width colon '：', and its three parts
                // fill the hours, minutes and seconds slots of the label.
                String times[] = CommUtils.formatLongToTimeStr(time).split("：");
                tv_time.setText("剩" + times[0] + "小时" + times[1] + "分钟" + times[2] + "秒订单关闭");
                // The styled range runs from index 1 to four characters before the end, which
                // leaves out the leading '剩' and the four-character '订单关闭' at the end.
                CommUtils.initTextColorAndSize(tv_time, getResources().getColor(R.color.red), 0, 1, tv_time.getText().length() - 4);
                // The next tick is posted before the end check. When time falls from 1 to 0,
                // removeCallbacks cancels that pending tick and initData reloads the order, so the
                // screen shows whatever state the server now reports.
                handler.postDelayed(this, 1000);

                if (time < 1) {
                    handler.removeCallbacks(runnable);
                    initData();
                }

            }
        };
        handler.postDelayed(runnable, 1000);
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        img_right.setOnClickListener(clickListener);
        tv_rule.setOnClickListener(clickListener);
        btn_toPay.setOnClickListener(clickListener);
        btn_discuss.setOnClickListener(clickListener);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the REFRESH action reloads the order; any other action is ignored.
            if (action.equals(ACTION_NAME)) {
                initData();
            }
        }
    };

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        // Between this call and onDestroy, every REFRESH broadcast reloads the screen, including
        // while it is in the background.
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result on request code 1 triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    initData();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with RESULT_OK, as the back arrow does, and returns false without
        // passing the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // The pending countdown is removed so that no tick runs after the activity is destroyed.
        if (handler != null && runnable != null)
            handler.removeCallbacks(runnable);
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
