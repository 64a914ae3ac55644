/*
 * Lists the user's orders in a pull-to-refresh, load-more list and maps each order's state flags
 * to a status label and two action buttons. initData requests page 0 and replaces the list
 * contents, and upLoadMore appends the page held in pageNum, so both share orderList, pageNum and
 * the adapter. A full reload happens on pull-to-refresh, on a RESULT_OK return from the invoice,
 * evaluation or detail screens, and on a broadcast whose action is TAG with a "type" extra of
 * "all". The chosen order's ids reach other screens partly through fields on the application
 * instance and partly through intent extras.
 */
package com.pelvivel.chenming.hupeng.control.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.BaseFragment;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.PayActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.control.order.InvoiceActivity;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Order;
import com.pelvivel.chenming.hupeng.entity.OrderList;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class AllOrdersFragment extends BaseFragment {

    /**
     * Serves as the broadcast action the receiver is registered for, so a sender must use this
     * exact string as its action.
     */
    private static final String TAG = "OrderActivity";
    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;
    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;

    /**
     * Backing data for the adapter, created in initView just before the adapter is attached,
     * because getCount reads it directly.
     */
    private ArrayList<OrderList> orderList;

    private WaitDialog waitDialog;
    /**
     * Holds the most recently parsed response page; its form list is copied into orderList.
     */
    private Order order;
    /**
     * Index of the next page to request. It is 0 until a reload returns a form list, then 1, and
     * it grows by one after each appended page.
     */
    private int pageNum = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_all_orders, container);

        // The receiver is registered on the host activity; onDestroy unregisters it from the same
        // activity.
        registerBoradcastReceiver();
        // initView must run before initData, because it creates waitDialog and orderList, which
        // initData and its callback use.
        initView();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);

        orderList = new ArrayList<>();
        listView.setAdapter(adapter);

        pullToRefreshLayout.disableWhenHorizontalMove(true);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // refreshComplete is called right after initData returns, independent of when the
                // response callback runs.
                initData();
                frame.refreshComplete();
            }
        });

        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final DefaultLoadMore loadMore) {
                upLoadMore(loadMore);
            }
        });
    }

    /**
     * The anonymous adapter reads orderList and the holder fields on every call, so it depends on
     * initView having created the list.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // The row count follows orderList directly, so notifyDataSetChanged has to follow
            // every change to the list.
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the order; code that needs the order reads
            // orderList by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A new row inflates the layout and caches its child views in a ViewHolder tag, while
            // a recycled row reuses them. A recycled row keeps the text, background and visibility
            // the previous order gave it until the code below overwrites them.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_orders, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            // createTime is expected to hold a numeric string; Long.valueOf throws
            // NumberFormatException for a null or non-numeric value.
            long date = Long.valueOf(orderList.get(position).getCreateTime());
            viewHolder.tv_date.setText(TimeUtil.getDateToStringDate(date));

            String actName = orderList.get(position).getRouteTitle();
            String longTime = orderList.get(position).getActivityTime();
            String actUrl = orderList.get(position).getRoutePicTure();
            String actNum = orderList.get(position).getNumber();
            String fee = orderList.get(position).getTotalFee();
            String type = orderList.get(position).getOrderState();
            String isActivityBegin = orderList.get(position).getIsActivityBegin();
            String isDiscuss = orderList.get(position).getIsDiscuss();
            String isRefund = orderList.get(position).getIsRefund();
            String isInvoiceState = orderList.get(position).getInvoiceState();
            GeekBitmap.display(viewHolder.img_act, actUrl);
            viewHolder.tv_actName.setText(actName);
            viewHolder.tv_longTime.setText(longTime);
            viewHolder.tv_num.setText(actNum + " 人");
            viewHolder.tv_fee.setText("合计 ￥ " + fee);
            // An operating-close flag of "y" overrides the normal state handling: the row shows a
            // closed label variant and hides both buttons. equals is called on the flag itself, so
            // it must be non-null.
            if (orderList.get(position).getOperatingClose().equals("y")) {
                // A switch on a String throws NullPointerException when orderState is null.
                switch (type) {
                    case "haspaid":
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        viewHolder.tv_state.setText("订单关闭-已付款");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    case "waitrefund":
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        viewHolder.tv_state.setText("订单关闭-待退款");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    case "hasrefund":
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        viewHolder.tv_state.setText("订单关闭-已退款");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    // refundclose and any unknown state share the plain closed label.
                    case "refundclose":
                    default:
                        viewHolder.tv_state.setText("订单关闭");
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                }
            } else {
                // Unlike the closed branch, this switch has no default, so an unknown state leaves
                // tv_state and both buttons as the recycled row had them.
                switch (type) {
                    case "unpaid":
                        viewHolder.check_toPay.setVisibility(View.VISIBLE);
                        viewHolder.check_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                        viewHolder.check_toPay.setText("付款");
                        viewHolder.tv_state.setText("待付款");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    case "haspaid":
                        viewHolder.tv_state.setText("已付款");
                        // isInvoiceState and isDiscuss are compared by calling equals on the value,
                        // so they must be non-null for these states. A missing isRefund counts as
                        // "n", and isActivityBegin is checked for empty first.
                        if ("y".equals(isRefund)) {
                            // The invoice button appears only when isRefund is "y". Its label then
                            // depends on whether invoiceState is "notapply", and the click handler
                            // below tests that same label.
                            viewHolder.check_toPay.setVisibility(View.VISIBLE);
                            if (isInvoiceState.equals("notapply")) {
                                viewHolder.check_toPay.setBackgroundResource(R.drawable.waitpay_button);
                                viewHolder.check_toPay.setText("申请发票");
                            } else {
                                viewHolder.check_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                                viewHolder.check_toPay.setText("已申请发票");
                            }
                        } else {
                            viewHolder.check_toPay.setVisibility(View.GONE);
                        }
                        // The evaluate button shows only when isActivityBegin is "y". An isDiscuss
                        // of "y" gives the gray done label, and any other value gives the red
                        // prompt label.
                        if (!TextUtils.isEmpty(isActivityBegin)) {
                            if (isActivityBegin.equals("y")) {
                                if (isDiscuss.equals("y")) {
                                    viewHolder.btn_evaluate.setBackgroundResource(R.drawable.button_gray);
                                    viewHolder.btn_evaluate.setText("已评价");
                                    viewHolder.btn_evaluate.setTextColor(getResources().getColor(R.color.gray_text));
                                } else {
                                    viewHolder.btn_evaluate.setBackgroundResource(R.drawable.button_red);
                                    viewHolder.btn_evaluate.setText("上传照片评价");
                                    viewHolder.btn_evaluate.setTextColor(getResources().getColor(R.color.red));
                                }
                                viewHolder.btn_evaluate.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.btn_evaluate.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.btn_evaluate.setVisibility(View.GONE);
                        }
                        break;
                    case "waitrefund":
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        // The button is hidden here, so this label only matters once another
                        // branch shows the button, and each branch that shows it sets a new label
                        // first.
                        viewHolder.check_toPay.setText("取消退款");
                        viewHolder.tv_state.setText("待退款");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    case "hasrefund":
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        viewHolder.tv_state.setText("已退款");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    // Uses the same invoice-button logic as haspaid, but the evaluate button is
                    // always hidden.
                    case "refundclose":
                        viewHolder.tv_state.setText("订单关闭");
                        if ("y".equals(isRefund)) {
                            viewHolder.check_toPay.setVisibility(View.VISIBLE);
                            if (isInvoiceState.equals("notapply")) {
                                viewHolder.check_toPay.setBackgroundResource(R.drawable.waitpay_button);
                                viewHolder.check_toPay.setText("申请发票");
                            } else {
                                viewHolder.check_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                                viewHolder.check_toPay.setText("已申请发票");
                            }
                        } else {
                            viewHolder.check_toPay.setVisibility(View.GONE);
                        }
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    case "cancel":
                        viewHolder.check_toPay.setVisibility(View.GONE);
                        viewHolder.tv_state.setText("已取消");
                        viewHolder.btn_evaluate.setVisibility(View.GONE);
                        break;
                    // Repeats the haspaid logic for both buttons; only the status label differs.
                    case "complete":
                        viewHolder.tv_state.setText("已完成");
                        if ("y".equals(isRefund)) {
                            viewHolder.check_toPay.setVisibility(View.VISIBLE);
                            if (isInvoiceState.equals("notapply")) {
                                viewHolder.check_toPay.setBackgroundResource(R.drawable.waitpay_button);
                                viewHolder.check_toPay.setText("申请发票");
                            } else {
                                viewHolder.check_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                                viewHolder.check_toPay.setText("已申请发票");
                            }
                        } else {
                            viewHolder.check_toPay.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(isActivityBegin)) {
                            if (isActivityBegin.equals("y")) {
                                if (isDiscuss.equals("y")) {
                                    viewHolder.btn_evaluate.setBackgroundResource(R.drawable.button_gray);
                                    viewHolder.btn_evaluate.setText("已评价");
                                    viewHolder.btn_evaluate.setTextColor(getResources().getColor(R.color.gray_text));
                                } else {
                                    viewHolder.btn_evaluate.setBackgroundResource(R.drawable.button_red);
                                    viewHolder.btn_evaluate.setText("上传照片评价");
                                    viewHolder.btn_evaluate.setTextColor(getResources().getColor(R.color.red));
                                }
                                viewHolder.btn_evaluate.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.btn_evaluate.setVisibility(View.GONE);
                            }
                        } else {
                            viewHolder.btn_evaluate.setVisibility(View.GONE);
                        }
                        break;
                }
            }
            // Listeners are attached again on every getView call, so a recycled row's buttons act
            // on the current position rather than the one the row was first built for.
            viewHolder.check_toPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The action is chosen by the button's current label, so the labels set above
                    // also act as state. The invoice label opens InvoiceActivity, the pay label
                    // opens PayActivity, and any other label does nothing.
                    if (viewHolder.check_toPay.getText().toString().equals("申请发票")) {
                        intent.setClass(mActivity, InvoiceActivity.class);
                        // The order id goes through the application instance, not the intent; only
                        // the fee travels as an extra.
                        BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
                        intent.putExtra("fee", orderList.get(position).getTotalFee());
                        // Request code 1 makes onActivityResult reload the list when the invoice
                        // screen returns RESULT_OK.
                        startActivityForResult(intent, 1);
                    } else if (viewHolder.check_toPay.getText().toString().equals("付款")) {
                        intent.setClass(mActivity, PayActivity.class);
                        BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
                        BaseApplication.getInstance().projectId = orderList.get(position).getProjectId();
                        intent.putExtra("specificationsId", orderList.get(position).getSpecificationsId());
                        intent.putExtra("inventoryId", orderList.get(position).getInventoryId());
                        startActivity(intent);
                        // The host activity finishes after starting PayActivity, so no result
                        // comes back here from payment.
                        mActivity.finish();
                    }
                }
            });

            viewHolder.btn_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every label except the done label opens FunTimeActivity with type
                    // "funActivity", and request code 1 again reloads the list on RESULT_OK.
                    if (!viewHolder.btn_evaluate.getText().toString().equals("已评价")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, FunTimeActivity.class);
                        BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
                        intent.putExtra("type", "funActivity");
                        startActivityForResult(intent, 1);
                    }
                }
            });
            return convertView;
        }

        // Holds a row's child views, looked up once when the row is inflated, so getView does not
        // repeat findViewById for recycled rows.
        class ViewHolder {
            TextView tv_date;
            TextView tv_state;
            ImageView img_act;
            TextView tv_actName;
            TextView tv_longTime;
            TextView tv_num;
            TextView tv_fee;
            Button check_toPay;
            Button btn_evaluate;

            public ViewHolder(View convertView) {
                tv_date = convertView.findViewById(R.id.tv_date);
                tv_state = convertView.findViewById(R.id.tv_state);
                img_act = convertView.findViewById(R.id.img_act);
                tv_actName = convertView.findViewById(R.id.tv_actName);
                tv_longTime = convertView.findViewById(R.id.tv_longTime);
                tv_num = convertView.findViewById(R.id.tv_num);
                tv_fee = convertView.findViewById(R.id.tv_fee);
                check_toPay = convertView.findViewById(R.id.check_toPay);
                btn_evaluate = convertView.findViewById(R.id.btn_evaluate);
            }
        }
    };

    private void initData() {
        // The dialog is dismissed in onResultSuccess whatever the result's success flag is; no
        // other callback method is overridden here.
        waitDialog.show();
        // An empty first argument with page 0 asks for the first page; upLoadMore passes the same
        // empty string.
        UserBo.order("", 0, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                // The list is cleared before the success check, so a failed reload leaves an empty
                // list instead of the old orders.
                orderList.clear();
                if (result.isSuccess()) {
                    order = new Order();
                    order = result.getObj(Order.class);
                    // pageNum becomes 1 only when page 0 brought a form list; otherwise it keeps
                    // its previous value.
                    if (order.getApiOrderForm() != null) {
                        orderList.addAll(order.getApiOrderForm());
                        pageNum = 1;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void upLoadMore(final DefaultLoadMore loadMore) {
        // Requests the page stored in pageNum. For example, after a successful reload pageNum is
        // 1, so the first load-more fetches page 1 and a returned form list makes it 2.
        UserBo.order("", pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    order = new Order();
                    order = result.getObj(Order.class);
                    if (order.getApiOrderForm() != null) {
                        orderList.addAll(order.getApiOrderForm());
                        adapter.notifyDataSetChanged();
                        // A null form list or a failed response leaves pageNum unchanged, so the
                        // next load-more asks for the same page again.
                        pageNum += 1;
                    }
                } else {
                    // printErrorMsg is skipped while pageNum is 0, so failures before any page has
                    // loaded produce no error output.
                    if (pageNum != 0) result.printErrorMsg();
                }
                // Runs whatever the outcome, which ends this load-more round.
                loadMore.loadComplete();
            }
        });
    }

    private void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The ids for the detail screen are split. The order and project ids go through the
            // application instance, the specification and inventory ids go as extras, and isRefund
            // is added only when it is non-empty.
            BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
            BaseApplication.getInstance().projectId = orderList.get(position).getProjectId();
            Intent intent = new Intent();
            intent.setClass(mActivity, OrderDetailActivity.class);
            intent.putExtra("specificationsId", orderList.get(position).getSpecificationsId());
            intent.putExtra("inventoryId", orderList.get(position).getInventoryId());
            if (!TextUtils.isEmpty(orderList.get(position).getIsRefund())) {
                intent.putExtra("isRefund", orderList.get(position).getIsRefund());
            }
            // Request code 2 reloads the list on RESULT_OK, just as code 1 does.
            startActivityForResult(intent, 2);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reset pageNum to 0 and reload, while other codes and other result
        // codes are ignored. The reset only holds if the reload brings no form list, since a
        // reload with a form list sets pageNum to 1.
        if (resultCode == mActivity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    pageNum = 0;
                    initData();
                    break;
                case 2:
                    pageNum = 0;
                    initData();
                    break;
            }
        }
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(TAG);
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check repeats what the filter already matches. equals is called on the
            // "type" extra, so senders must include it, and only "all" triggers a reload.
            if (intent.getAction().equals(TAG)) {
                if (intent.getStringExtra("type").equals("all")) {
                    initData();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the same receiver from the same activity it was registered on in
        // onCreateView.
        mActivity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
