/*
 * Shows the applications to join one companion entry, whose id comes from the "companionId" intent
 * extra, and lets the viewer approve or reject each pending one. onCreate builds the views, then
 * initData fetches the applications through UserBo.applyList, refills the shared list in place and
 * redraws the adapter; pull-to-refresh runs the same fetch. Each pending row's buttons call audit,
 * which posts the decision and, on success, updates only that row's state locally instead of
 * fetching again. When the response reports "0" remaining places, a notice view and a dialog are
 * shown. Back and the bar's left button both close the screen with RESULT_OK.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.ApplyList;
import com.pelvivel.chenming.hupeng.entity.CompanionApplyList;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class ApplyListActivity extends BaseActivity {

    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;
    @FindViewById(id = R.id.listView)
    private ListView listView;
    private WaitDialog waitDialog;
    /**
     * Backing data read by the adapter; initData and audit change it in place and never replace
     * the instance.
     */
    private ArrayList<ApplyList> list;
    private String companionId;
    private CancelDialog cancelDialog;
    private CompanionApplyList companionApplyList;
    @FindViewById(id = R.id.layout_addView)
    private LinearLayout layout_addView;
    /**
     * Set once the full notice has been added and never cleared, so the notice view and its dialog
     * appear at most once per screen.
     */
    private boolean isRemind = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applylists);
        // No default is applied, so whatever the extra holds is sent with every fetch.
        companionId = getIntent().getStringExtra("companionId");
        initBar();
        // initView must run before initData, because initData uses waitDialog and list, which are
        // created there.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_title.setText("申请名单");
        waitDialog = new WaitDialog(mActivity);
        // The adapter field already exists at this point, but its getCount reads list, so list is
        // created before the adapter is attached.
        list = new ArrayList<ApplyList>();
        listView.setAdapter(adapter);
        cancelDialog = new CancelDialog(mActivity);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                // Runs right after the request starts, not when it returns, so the pull header
                // closes at once and the wait dialog covers the load.
                frame.refreshComplete();
            }
        });
    }

    /**
     * Builds a fresh notice view on each call; the isRemind check in initData keeps it from being
     * added twice.
     */
    private View RmindView() {
        View view = mInflater.inflate(R.layout.layout_full, null);
        TextView tv_applyFull = view.findViewById(R.id.tv_applyFull);
        CommUtils.initTextColorAndSize(tv_applyFull, getResources().getColor(R.color.orange), Window.toPx(14), 6, 10);
        return view;
    }

    private void initData() {
        waitDialog.show();
        UserBo.applyList(companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    companionApplyList = result.getObj(CompanionApplyList.class);
                    // Clearing and refilling the same list keeps the adapter's data source valid,
                    // so a notifyDataSetChanged call is enough.
                    list.clear();
                    list.addAll(companionApplyList.getCompanionApplyList());
                    adapter.notifyDataSetChanged();
                    // Remaining places arrive as a string and are compared with the literal "0".
                    if (companionApplyList.getRemainingNumber().equals("0") && !isRemind) {
                        isRemind = true;
                        layout_addView.addView(RmindView());
                        layout_addView.setVisibility(View.VISIBLE);
                        // The same dialog also serves the refuse confirmation; the key passed here
                        // picks its content, with no name needed.
                        cancelDialog.initData("apply_full", null);
                        cancelDialog.show();
                    } else {
                        layout_addView.setVisibility(View.GONE);
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
    }

    /**
     * Created with the activity instance, before onCreate, so it is ready when initListener
     * attaches it; only the bar's left button is handled.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the record, so code that needs the record reads
            // list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder is stored in the row's tag, so findViewById runs once per inflated row
            // and recycled rows reuse it.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_applylist, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Reset for every row because a recycled view may have hidden this layout while
            // showing an approved or rejected record.
            viewHolder.layout_right.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(list.get(position).getAvatarUrl())) {
                GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(31), list.get(position).getAvatarUrl()
                        + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            } else {
                // An empty address clears the recycled view and drops its earlier load.
                GeekBitmap.display(viewHolder.img_userAvg, "");
            }
            // Any value other than "male" shows the girl icon.
            if (list.get(position).getSex().equals("male")) {
                viewHolder.img_sex.setBackgroundResource(R.mipmap.ic_boy);
            } else {
                viewHolder.img_sex.setBackgroundResource(R.mipmap.ic_girl);
            }
            viewHolder.tv_userName.setText(list.get(position).getNickName());
            // createTime must be a numeric string, because Long.valueOf throws
            // NumberFormatException otherwise; the formatted date gets the "applied to join"
            // suffix.
            viewHolder.tv_applyTime.setText(TimeUtil.getDateToStringDate(Long.valueOf(list.get(position).getCreateTime())) + "申请加入");
            // A state matching none of the cases leaves the row as set above, with its buttons
            // visible.
            switch (list.get(position).getAuditState()) {
                case "toaudit":
                    viewHolder.layout_right.setVisibility(View.VISIBLE);
                    viewHolder.btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refusal opens a confirmation first, and the dialog's yes listener is
                            // replaced on every open, so it always acts on the row tapped last.
                            cancelDialog.initData("apply_refuse", list.get(position).getNickName());
                            cancelDialog.id(list.get(position).getId());
                            cancelDialog.show();
                            cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                    audit("reject", position, list.get(position).getId());
                                }
                            });
                        }
                    });
                    // Approval is sent straight away with no confirmation step.
                    viewHolder.btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            audit("approved", position, list.get(position).getId());
                        }
                    });
                    break;
                case "approved":
                    // Decided rows hide the buttons and show the outcome text in their place.
                    viewHolder.layout_right.setVisibility(View.GONE);
                    viewHolder.tv_applyResult.setText("已通过申请");
                    break;
                case "reject":
                    viewHolder.layout_right.setVisibility(View.GONE);
                    viewHolder.tv_applyResult.setText("已拒绝申请");
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img_userAvg;
            ImageView img_sex;
            TextView tv_userName;
            TextView tv_applyTime;
            TextView tv_applyResult;
            LinearLayout layout_right;
            Button btn_no;
            Button btn_yes;

            public ViewHolder(View convertView) {
                img_userAvg = convertView.findViewById(R.id.img_userAvg);
                img_sex = convertView.findViewById(R.id.img_sex);
                tv_userName = convertView.findViewById(R.id.tv_userName);
                tv_applyTime = convertView.findViewById(R.id.tv_applyTime);
                tv_applyResult = convertView.findViewById(R.id.tv_applyResult);
                layout_right = convertView.findViewById(R.id.layout_right);
                btn_no = convertView.findViewById(R.id.btn_no);
                btn_yes = convertView.findViewById(R.id.btn_yes);
            }
        }
    };

    /**
     * Sends the decision for one application. On success it writes the new state into the record
     * at position and redraws, so getView puts that row in the approved or reject case, without
     * fetching the list again. On failure the list is left as it was and only the error is
     * printed.
     */
    private void audit(final String auditState, final int position, String id) {
        waitDialog.show();
        UserBo.applyResult(id, auditState, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    list.get(position).setAuditState(auditState);
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the same way as the bar's left button, so both exits report RESULT_OK, and
        // the key is not passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
