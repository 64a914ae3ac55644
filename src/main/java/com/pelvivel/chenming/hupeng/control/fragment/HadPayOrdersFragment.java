/*
 * Lists the user's paid orders in a pull-to-refresh, load-more list. initData fetches page 0 of
 * the "haspaid" order query and replaces the rows, while upLoadMore appends the page held in
 * pageNum; both write into orderList, the one list the adapter renders. Each row can open the
 * order detail, the invoice form or the evaluation screen, handing order and project ids over
 * through BaseApplication fields rather than the intent. Reloads come from a pull-down, from an
 * "OrderActivity" broadcast whose type is "had", and from an OK result of screens started with
 * request code 1 or 2.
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

public class HadPayOrdersFragment extends BaseFragment {


    private static final String TAG = "OrderActivity";
    /**
     * Next page index for upLoadMore. A fresh load asks for page 0 and then sets this to 1, and
     * each append whose response carries an order list adds one, so after the first screen and two
     * more pages it reads 3.
     */
    private int pageNum = 0;

    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;
    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;
    /**
     * Last parsed response, read only inside the callbacks that assign it.
     */
    private Order order;
    /**
     * Backing data for the adapter, created in initView; a fresh load replaces its contents and
     * load-more extends them.
     */
    private ArrayList<OrderList> orderList;
    /**
     * 加载框
     */
    private WaitDialog waitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_all_orders,
                container);
        registerBoradcastReceiver();
        // initView must run before initData, because it creates the wait dialog and orderList that
        // initData and the adapter use.
        initView();
        initData();
        initListener();
        return view;
    }

    /**
     * 注册广播
     */
    private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("OrderActivity");
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }


    private void initData() {
        // 已付款订单
        waitDialog.show();
        // Always asks for page 0 and, on success with an order list, clears before adding, so a
        // reload never mixes old and new pages.
        UserBo.order("haspaid", 0, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    order = new Order();
                    order = result.getObj(Order.class);
                    if (order.getApiOrderForm() != null) {
                        orderList.clear();
                        orderList.addAll(order.getApiOrderForm());
                        adapter.notifyDataSetChanged();
                        pageNum = 1;
                    }
                }
                // Set to 1 whatever the outcome, so the next load-more asks for page 1 even after
                // a failed fetch.
                pageNum = 1;
            }
        });
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);

        orderList = new ArrayList<>();

        // The adapter is a field built at construction; it is attached only after orderList exists
        // because getCount reads orderList.size().
        listView.setAdapter(adapter);

        // Pull-down refresh reuses initData, so it also shows the wait dialog and replaces all
        // rows.
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                // 加载完毕需要调用refreshComplete()方法
                frame.refreshComplete();
            }
        });
        // The footer handle is passed along so upLoadMore can call loadComplete when its response
        // arrives.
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

    /**
     * 上拉加载更多
     */
    private void upLoadMore(final DefaultLoadMore loadMore) {
        // Requests the page in pageNum and appends it; pageNum advances only when the response
        // carried an order list, so a failed page is requested again next time.
        UserBo.order("haspaid",pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    order = new Order();
                    order = result.getObj(Order.class);
                    if (order.getApiOrderForm() != null) {
                        orderList.addAll(order.getApiOrderForm());
                        adapter.notifyDataSetChanged();
                        pageNum = pageNum + 1;
                    }
                }
                // Called on every response, success or not, so the footer leaves its loading state
                // either way.
                loadMore.loadComplete();
            }
        });
    }

    /**
     * list view点击事件监听
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Order and project ids are handed over through BaseApplication fields, while the
            // specification and inventory ids travel as intent extras.
            BaseApplication.getInstance().orderId = orderList.get(position).getOrderId();
            BaseApplication.getInstance().projectId=orderList.get(position).getProjectId();
            Intent intent = new Intent();
            intent.setClass(mActivity, OrderDetailActivity.class);
            intent.putExtra("specificationsId",orderList.get(position).getSpecificationsId());
            intent.putExtra("inventoryId",orderList.get(position).getInventoryId());
            // The isRefund extra is added only when non-empty, so the started screen sees no extra
            // rather than an empty string.
            if (!TextUtils.isEmpty(orderList.get(position).getIsRefund())){
                intent.putExtra("isRefund",orderList.get(position).getIsRefund());
            }
            // Request code 2: an OK result reloads the first page in onActivityResult.
            startActivityForResult(intent, 2);
        }
    };

    /**
     * 适配器
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // Row count follows orderList, so the notifyDataSetChanged calls after each list
            // change are what refresh the view.
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index, not the OrderList; row data is read from orderList by position
            // throughout.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, so every bind below resets text, visibility and click listeners
            // on the reused views instead of relying on a fresh layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_orders,
                        null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // createTime arrives as a string and must parse as a long before TimeUtil formats it
            // for the date label.
            long createTime = Long.valueOf(orderList.get(position)
                    .getCreateTime());
            viewHolder.tv_date
                    .setText(TimeUtil.getDateToStringDate(createTime));

            String routeTitle = orderList.get(position).getRouteTitle();
            String startTime = orderList.get(position).getActivityTime();
            String picUrl = orderList.get(position).getRoutePicTure();
            String totalNum = orderList.get(position).getNumber();
            String totalFee = orderList.get(position).getTotalFee();
            String isActivityBegin = orderList.get(position).getIsActivityBegin();
            String isDiscuss = orderList.get(position).getIsDiscuss();

            GeekBitmap.display(viewHolder.img_act, picUrl);
            viewHolder.tv_actName.setText(routeTitle);
            viewHolder.tv_longTime.setText(startTime);
            viewHolder.tv_num.setText(totalNum + " 人");
            viewHolder.tv_fee.setText("合计 ￥ " + totalFee);
            String isRefund=orderList.get(position).getIsRefund();
            String isInvoiceState=orderList.get(position).getInvoiceState();
            // Every row in this list carries the same paid label.
            viewHolder.tv_state.setText("已付款");
            // Only "y" shows the invoice button (a missing isRefund does not), and invoiceState
            // "notapply" labels it as a request.
            if ("y".equals(isRefund)){
                viewHolder.check_toPay.setVisibility(View.VISIBLE);
                if (isInvoiceState.equals("notapply")){
                    viewHolder.check_toPay.setBackgroundResource(R.drawable.waitpay_button);
                    viewHolder.check_toPay.setText("申请发票");
                }else {
                    // Any invoiceState other than "notapply" shows the yellow "已申请发票" label.
                    viewHolder.check_toPay.setBackgroundResource(R.drawable.button_radiu_yellow);
                    viewHolder.check_toPay.setText("已申请发票");
                }
            }else {
                viewHolder.check_toPay.setVisibility(View.GONE);
            }
            // The evaluate button shows only when isActivityBegin is "y": isDiscuss "y" turns it
            // into a gray already-evaluated label, anything else into a red photo-evaluation
            // prompt; empty or other values hide it.
            if (!TextUtils.isEmpty(isActivityBegin)) {

                if (isActivityBegin.equals("y")) {
                    if (isDiscuss.equals("y")) {
                        viewHolder.btn_evaluate.setBackgroundResource(R.drawable.waitpay_button);
                        viewHolder.btn_evaluate.setText("已评价");
                        viewHolder.btn_evaluate.setTextColor(getResources().getColor(R.color.gray_text));
                    } else {
                        viewHolder.btn_evaluate.setBackgroundResource(R.drawable.button_red);
                        viewHolder.btn_evaluate.setText("上传照片评价");
                        viewHolder.btn_evaluate.setTextColor(getResources().getColor(R.color.red));
                    }
                    viewHolder.btn_evaluate.setVisibility(View.VISIBLE);
                }else
                {
                    viewHolder.btn_evaluate.setVisibility(View.GONE);
                }
            }else
            {
                viewHolder.btn_evaluate.setVisibility(View.GONE);
            }


            // Final copy so the click listeners can read this row's button text when clicked.
            final ViewHolder holder =viewHolder;

            viewHolder.check_toPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The branch follows the button's current label, not the order fields: "申请发票"
                    // opens the invoice form with the fee, any other label opens PayActivity and
                    // finishes the host activity.
                    if (holder.check_toPay.getText().toString().equals("申请发票")) {
                        intent.setClass(mActivity, InvoiceActivity.class);
                        BaseApplication.getInstance().orderId = orderList
                                .get(position).getOrderId();
                        // The "fee" extra is the key InvoiceFragment reads as the upper bound for
                        // the invoice amount.
                        intent.putExtra("fee",orderList
                                .get(position).getTotalFee());
                        // Request code 1, shared with the evaluation screen; an OK result reloads
                        // the list.
                        startActivityForResult(intent, 1);
                    } else{
                        intent.setClass(mActivity, PayActivity.class);
                        BaseApplication.getInstance().orderId = orderList
                                .get(position).getOrderId();
                        BaseApplication.getInstance().projectId = orderList
                                .get(position).getProjectId();
                        intent.putExtra("specificationsId",orderList
                                .get(position).getSpecificationsId());
                        intent.putExtra("inventoryId",orderList
                                .get(position).getInventoryId());
                        startActivity(intent);
                        mActivity.finish();

                    }

                }
            });
            viewHolder.btn_evaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a row already labeled "已评价" do nothing.
                    if (!holder.btn_evaluate.getText().toString().equals("已评价")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, FunTimeActivity.class);
                        BaseApplication.getInstance().orderId = orderList
                                .get(position).getOrderId();
                        // type "funActivity" is the only extra; the order id goes through
                        // BaseApplication.
                        intent.putExtra("type", "funActivity");
                        startActivityForResult(intent, 1);
                    }

                }
            });

            return convertView;
        }

        // Caches a row's child views on the convertView tag so recycled rows skip the findViewById
        // lookups.
        class ViewHolder {
            TextView tv_date, tv_state, tv_actName, tv_longTime, tv_num, tv_fee;
            ImageView img_act;
            Button btn_evaluate, check_toPay;

            public ViewHolder(View convertView) {
                tv_date = convertView.findViewById(R.id.tv_date);
                tv_state = convertView.findViewById(R.id.tv_state);
                img_act = convertView.findViewById(R.id.img_act);
                tv_actName = convertView.findViewById(R.id.tv_actName);
                tv_longTime = convertView.findViewById(R.id.tv_longTime);
                tv_num = convertView.findViewById(R.id.tv_num);
                tv_fee = convertView.findViewById(R.id.tv_fee);
                check_toPay = convertView.findViewById(R.id.check_toPay);
                btn_evaluate = (Button) convertView
                        .findViewById(R.id.btn_evaluate);
            }
        }
    };

    /**
     * 广播接收器
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only action "OrderActivity" with extra type "had" reloads; other type values are
            // ignored.
            if (intent.getAction().equals("OrderActivity")
                    && intent.getStringExtra("type").equals("had")){
                initData();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reload the same way: on RESULT_OK the list restarts at page 0, and
        // initData's callback sets pageNum back to 1.
        switch (requestCode) {
            case 1:
                if (mActivity.RESULT_OK == resultCode) {
                    pageNum = 0;
                    initData();
                }
                break;
            case 2:
                if (mActivity.RESULT_OK == resultCode) {
                    pageNum = 0;
                    initData();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView on the same activity.
        mActivity.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


}
