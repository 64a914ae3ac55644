/*
 * Shows a screen where the user starts a companion trip from an existing order, then submits it
 * with a slogan. On creation it fires two independent requests: the order-detail request fills the
 * title, head count, date and fee labels, and the want-go request fills a grid of user avatars.
 * Both use the order id held on BaseApplication. Submitting sends that order id with the slogan
 * text. On success it closes the order detail screen and this one, and opens GroupActivity with
 * the id the server returned.
 */
package com.pelvivel.chenming.hupeng.control.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.OrderDetail;
import com.pelvivel.chenming.hupeng.entity.WantGo;
import com.pelvivel.chenming.hupeng.view.NoScrollGridView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

public class TrueLaunchActivity extends BaseActivity {

    @FindViewById(id = R.id.gridView)
    private NoScrollGridView gridView;
    @FindViewById(id = R.id.tv_actName)
    private TextView tv_actName;
    @FindViewById(id = R.id.tv_date)
    private TextView tv_date;
    @FindViewById(id = R.id.tv_num)
    private TextView tv_num;
    @FindViewById(id = R.id.tv_fee)
    private TextView tv_fee;
    @FindViewById(id = R.id.et_slogan)
    private EditText et_slogan;
    @FindViewById(id = R.id.btn_submit)
    private Button btn_submit;

    /**
     * Backing data for the avatar grid. It is created in initView and only ever appended to, by
     * the want-go callback.
     */
    private ArrayList<WantGo> list;
    private WaitDialog waitDialog;
    /**
     * Stays null until the order-detail request succeeds.
     */
    private OrderDetail orderdetail;

    /**
     * One listener serves both the back arrow in the bar and the submit button, chosen by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_submit:
                    savaProject();
                    break;
                case R.id.bar_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_true_launch);
        initBar();
        // initView must run before initData, because initData shows waitDialog and its callback
        // appends to list, and both are created in initView.
        initView();
        initData();
        initLinstener();
    }

    private void initData() {

        // The same dialog covers both requests, but only the want-go callbacks dismiss it. The
        // order-detail result has no effect on it.
        waitDialog.show();
        UserBo.orderDetail(BaseApplication.getInstance().orderId, new NewResultCallBack() {

            @Override
            public void onResultSuccess(int what, Result result) {

                if (result.isSuccess()) {
                    orderdetail = result.getObj(OrderDetail.class);
                    tv_actName.setText(orderdetail.getRouteTitle());
                    // Labels read, for example, "3人" for 3 people, "￥120" for the fee, and the
                    // activity time and time slot joined by one space.
                    tv_num.setText(orderdetail.getNumber() + "人");
                    tv_date.setText(orderdetail.getActivityTime() + " " + orderdetail.getTimeQuantum());
                    tv_fee.setText("￥" + orderdetail.getTotalFee());
                } else {
                    result.printErrorMsg();
                }
            }
        });

        UserBo.wantGo(new NewResultCallBack() {

            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // Each returned WantGo is appended to the existing list, and the grid is then
                    // redrawn once.
                    for (int i = 0; i < result.getListObj(WantGo.class).size(); i++) {
                        list.add(result.getListObj(WantGo.class).get(i));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                super.onFailed(what, url, tag, exception, responseCode, networkMillis);
                waitDialog.dismiss();
            }
        });

    }

    private void initView() {
        bar_title.setText("发起结伴");
        waitDialog = new WaitDialog(mActivity);
        list = new ArrayList<>();
        // The adapter is attached only after list exists, since getCount reads list.size() as soon
        // as the grid lays out.
        gridView.setAdapter(adapter);
    }

    private void initLinstener() {
        bar_left.setOnClickListener(clickListener);
        btn_submit.setOnClickListener(clickListener);
    }

    /**
     * Created as a field initializer but reads list lazily, so it is safe to build before
     * onCreate. getItem returns the position, not the WantGo.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_gridview_wantgo, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else viewHolder = (ViewHolder) view.getTag();
            // The OSS image-processing query asks for a 175×175 fill crop, auto-orientation and
            // quality 90, applied to each avatar URL.
            GeekBitmap.display(viewHolder.img_avg, list.get(i).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            return view;
        }

        class ViewHolder {
            ImageView img_avg;

            ViewHolder(View view) {
                img_avg = view.findViewById(R.id.img_avg);
            }
        }
    };

    private void savaProject() {
        waitDialog.show();
        // Sends the stored order id, the fixed type "companion" and the slogan as typed. An empty
        // field is sent as an empty string.
        UserBo.buyDone(BaseApplication.getInstance().orderId, "companion", et_slogan.getText().toString(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {

                    // Finishing OrderDetailActivity first means Back from the group screen will
                    // not land on the old order page. The new screen receives the server's
                    // returned data as its "id" extra.
                    ActivityManager.getActivity().finish(OrderDetailActivity.class);
                    Intent intent = new Intent();
                    intent.setClass(mActivity, GroupActivity.class);
                    intent.putExtra("id", result.getData());
                    startActivity(intent);
                    finish();
                } else {
                    result.printErrorMsg();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                super.onFailed(what, url, tag, exception, responseCode, networkMillis);
                // On a network failure only the dialog is closed. The user stays on this screen
                // and can submit again.
                waitDialog.dismiss();
            }
        });
    }
}
