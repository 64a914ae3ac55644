/*
 * Shows a popup list of option labels in the same way as SelectPopwindow, but with its own
 * layouts. It maps taps on the same order and block labels, plus two user actions: 举报 opens a
 * ReportDialog, and 加为好友 opens VerificationActivity with the user id. The caller supplies the
 * labels through setStr and the target through id and nickName. These values are read only at tap
 * time, so they can be set in any order before the tap.
 */
package com.pelvivel.chenming.hupeng.popwindow;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.friends.VerificationActivity;
import com.pelvivel.chenming.hupeng.control.order.TrueLaunchActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.ReportDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 选项列表弹框
 */
public class SelectPopwindow2 extends GeekPopupWindow {
    @FindViewById(id = R.id.pop_listView)
    private ListView pop_listView;
    private WaitDialog waitDialog;
    private CancelDialog cancelDialog;
    private String nickName;
    private String userId;
    private String dataList[];
    /**
     * Stored beside userId only to pass to ReportDialog; this class never reads it otherwise.
     */
    private String isFriend;

    public SelectPopwindow2(GeekActivity mActivity) {
        super(mActivity);
        this.setContentView(R.layout.popwindow_select2);
        initView();
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
    }

    /**
     * 设置传入的数据
     */
    public void setStr(String[] labels) {
        ArrayAdapter adapter = new ArrayAdapter<>(mActivity, R.layout.item_popwindow_select2, labels);
        this.dataList = labels;
        pop_listView.setAdapter(adapter);
        pop_listView.setOnItemClickListener(itemClickListene);
    }

    /**
     * Both values are set together, so a caller cannot change the target user without also
     * restating the friend value.
     */
    public void id(String id, String isfriend) {
        userId = id;
        isFriend = isfriend;
    }

    public void nickName(String nickName) {
        this.nickName = nickName;
    }

    private AdapterView.OnItemClickListener itemClickListene = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup is dismissed first, so a label with no matching case still closes it.
            dismiss();
            switch (dataList[position]) {
                case "取消订单":
                    cancelDialog = new CancelDialog(mActivity);
                    cancelDialog.initData("cancel", null);
                    cancelDialog.show();
                    break;
                case "申请退款":
                    cancelDialog = new CancelDialog(mActivity);
                    cancelDialog.initData("refund", null);
                    cancelDialog.show();
                    break;
                case "发起结伴":
                    // Unlike SelectPopwindow, no user id check guards this branch, so it does not
                    // depend on id having been called.
                    mActivity.startActivity(new Intent(mActivity, TrueLaunchActivity.class));
                    break;
                case "删除订单":
                    cancelDialog = new CancelDialog(mActivity);
                    cancelDialog.initData("delete", null);
                    cancelDialog.show();
                    break;
                case "举报":
                    dismiss();
                    ReportUser();
                    break;
                case "拉黑":
                    dismiss();
                    cancelDialog = new CancelDialog(mActivity);
                    // Here the bare nickName becomes the dialog message, with no prompt text
                    // around it.
                    cancelDialog.initData("inblack", nickName);
                    cancelDialog.id(userId);
                    cancelDialog.show();
                    break;
                case "加为好友":
                    Intent intent = new Intent();
                    intent.setClass(mActivity, VerificationActivity.class);
                    // The target user id travels under the extra key "id". If id was never called,
                    // the extra is null.
                    intent.putExtra("id", userId);
                    mActivity.startActivity(intent);
                    break;
            }
        }
    };

    private void ReportUser() {
        ReportDialog reporeDialog = new ReportDialog(mActivity);
        // The report mode, the user id and the friend value go to the dialog together, so id
        // should be called before 举报 is tapped.
        reporeDialog.type("report", userId, isFriend);
        reporeDialog.show();
    }
}
