/*
 * Shows the user's unpaid orders in a paged list with pull-to-refresh and load-more, and sends
 * taps to payment, invoice or order-detail screens. initData fetches page 0 of state "unpaid",
 * replaces orderList and sets pageNum to 1. upLoadMore fetches page pageNum, appends the results
 * and advances pageNum. The adapter draws orderList and picks each row button's label from the
 * order state, and the button's click handler then branches on that label. A broadcast with action
 * TAG and type "wait", or an OK result from the invoice or detail screen, reloads from the first
 * page.
 */
package com.pelvivel.chenming.hupeng.control.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class WaitPayOrdersFragment extends BaseFragment {
    /**
     * Used as the broadcast action, both in the intent filter and in the check inside onReceive.
     */
    private static final String TAG = "OrderActivity";

    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;
    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;

    private ArrayList<OrderList> orderList;
    private WaitDialog waitDialog;
    /**
     * Index of the next page to request on load-more: 0 before the first successful load, and 1
     * right after initData succeeds.
     */
    private int pageNum = 0;
    /**
     * Holds the most recent parsed response from either initData or upLoadMore.
     */
    private Order order;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_all_orders, container);
        // Registered before the first load and unregistered in onDestroy.
        registerBoradcastReceiver();
        initView();
        // Must run after initView, because it uses waitDialog, orderList and the adapter that
        // initView prepares.
        initData();
        initListener();
        return view;
    }

    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(TAG);
        //注册广播
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    private void initData() {
        waitDialog.show();
        // Page 0 always replaces the list (clear, then addAll) rather than appending, so a refresh
        // does not duplicate rows. A null order list or a failed result leaves both orderList and
        // pageNum unchanged.
        UserBo.order("unpaid",0, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    order = new Order();
                    order = result.getObj(Order.class);
                    if (order.getApiOrderForm()!=null){
                        orderList.clear();
                        orderList.addAll(order.getApiOrderForm());
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                    }
                }
            }
        });
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
        orderList = new ArrayList<>();
        listView.setAdapter(adapter);

        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //刷新数据重新请求
                initData();
                // refreshComplete is called as soon as the request has been started, not when it
                // returns, so the pull header closes while the wait dialog covers the load.
                frame.refreshComplete();
            }
        });
        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMore) {
                upLoadMore(loadMore);
            }
        });

    }

    private void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    private void upLoadMore(final DefaultLoadMore loadMore) {
        // Example: after initData, pageNum is 1, so the first load-more asks for page 1 and moves
        // pageNum to 2 on success. A null list or a failure keeps pageNum, so the next attempt
        // asks for the same page again.
        UserBo.order("unpaid",pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    order = new Order();
                    order = result.getObj(Order.class);
                    if (order.getApiOrderForm()!=null){
                        orderList.addAll(order.getApiOrderForm());
                        adapter.notifyDataSetChanged();
                        pageNum = pageNum+1;
                    }
                } else {
                    result.printErrorMsg();
                }
                // Called on every path, success or failure, so the load-more footer never stays in
                // its loading state.
                loadMore.loadComplete();
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the order, so callers index orderList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycles row views: a new row is inflated and tagged with its holder, and a reused
            // row gets its holder back from the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_orders, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // createTime is stored as a numeric string and parsed to a long before formatting. A
            // non-numeric value would throw here.
            long time = Long.valueOf(orderList.get(position).getCreateTime());
            holder.tv_date.setText(TimeUtil.getDateToStringDate(time));
            String actName = orderList.get(position).getRouteTitle();
            String longTime = orderList.get(position).getActivityTime();
            String url = orderList.get(position).getRoutePicTure();
            String num = orderList.get(position).getNumber();
            String fee = orderList.get(position).getTotalFee();
            String type = orderList.get(position).getOrderState();

            GeekBitmap.display(holder.img_act, url);
            holder.tv_actName.setText(actName);
            holder.tv_longTime.setText(longTime);
            holder.tv_num.setText(num + " 人");
            holder.tv_fee.setText("合计 ￥ " + fee);

            // Every listed state sets the button's visibility, so a recycled row does not keep the
            // button state of the row it showed before.
            switch (type) {
                //unpaid待付款haspaid已付款waitrefund待退款hasrefund已退款refundclose退款关闭cancel已取消complete已完成
                case "unpaid":
                    holder.check_toPay.setVisibility(View.VISIBLE);
                    holder.check_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                    holder.check_toPay.setText("付款");
                    holder.tv_state.setText("待付款");
                    holder.check_toPay.setClickable(true);
                    holder.check_toPay.setEnabled(true);
                    break;
                case "haspaid":
                    holder.check_toPay.setVisibility(View.VISIBLE);
                    // A paid order offers "申请发票" only while invoiceState is "notapply"; otherwise
                    // the label becomes "已申请发票", which the click handler ignores.
                    if (orderList.get(position).getInvoiceState().equals("notapply")) {
                        holder.check_toPay.setBackgroundResource(R.drawable.waitpay_button);
                        holder.check_toPay.setText("申请发票");
                    } else {
                        holder.check_toPay.setText("已申请发票");
                    }
                    holder.tv_state.setText("已付款");
                    break;
                case "waitrefund":
                    holder.check_toPay.setVisibility(View.GONE);
                    holder.check_toPay.setText("取消退款");
                    holder.tv_state.setText("待退款");
                    break;
                case "hasrefund":
                    holder.check_toPay.setVisibility(View.GONE);
                    holder.tv_state.setText("已退款");
                    break;
                case "refundclose":
                    holder.check_toPay.setVisibility(View.GONE);
                    holder.tv_state.setText("订单关闭");
                    break;
                case "cancel":
                    holder.check_toPay.setVisibility(View.GONE);
                    holder.tv_state.setText("已取消");
                    break;
                case "complete":
                    holder.check_toPay.setVisibility(View.GONE);
                    holder.tv_state.setText("已完成");
                    break;
                default:
                    break;
            }

            // A new listener is set on each bind and captures this position and holder. It reads
            // the button label at click time to choose the action.
            holder.check_toPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // 按钮文字决定跳转：申请发票或付款
                    if (holder.check_toPay.getText().toString().equals("申请发票")) {
                        intent.setClass(mActivity, InvoiceActivity.class);
                        // The invoice screen gets the order id through this shared field rather
                        // than an intent extra.
                        BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
                        intent.putExtra("fee", orderList.get(position).getTotalFee());
                        startActivityForResult(intent,1);
                    } else if (holder.check_toPay.getText().toString().equals("付款")) {
                        intent.setClass(mActivity, PayActivity.class);
                        BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
                        BaseApplication.getInstance().projectId = orderList.get(position).getProjectId();
                        intent.putExtra("specificationsId", orderList.get(position).getSpecificationsId());
                        intent.putExtra("inventoryId", orderList.get(position).getInventoryId());
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView tv_date;
            TextView tv_state;
            ImageView img_act;
            TextView tv_actName;
            TextView tv_longTime;
            TextView tv_num;
            TextView tv_fee;
            Button check_toPay;

            public ViewHolder(View view) {
                tv_date = view.findViewById(R.id.tv_date);
                tv_state = view.findViewById(R.id.tv_state);
                img_act = view.findViewById(R.id.img_act);
                tv_actName = view.findViewById(R.id.tv_actName);
                tv_longTime = view.findViewById(R.id.tv_longTime);
                tv_num = view.findViewById(R.id.tv_num);
                tv_fee = view.findViewById(R.id.tv_fee);
                check_toPay = view.findViewById(R.id.check_toPay);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The order and project ids are passed through shared application fields, and the
            // specification and inventory ids go as extras. Request code 2 makes an OK result
            // reload the list.
            BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
            BaseApplication.getInstance().projectId = orderList.get(position).getProjectId();
            Intent intent = new Intent();
            intent.setClass(mActivity, OrderDetailActivity.class);
            intent.putExtra("specificationsId", orderList.get(position).getSpecificationsId());
            intent.putExtra("inventoryId", orderList.get(position).getInventoryId());
            startActivityForResult(intent, 2);
        }
    };


    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "type" extra is "wait" reload this list; other types with the
            // same action are ignored.
            if (intent.getAction().equals(TAG)&& intent.getStringExtra("type").equals("wait")) {
                initData();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from request 1 (invoice) or request 2 (detail) resets pageNum and
        // reloads. Cancelled results and other codes leave the list as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 1:
                        pageNum = 0;
                        initData();
                        break;
                    case 2:
                        pageNum = 0;
                        initData();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        //当Activity被销毁时，解除广播的注册
        mActivity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
