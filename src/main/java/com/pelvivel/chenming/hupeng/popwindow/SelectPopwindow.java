/*
 * Shows a popup list of option labels and turns a tap into an action. The actions are confirmation
 * dialogs for cancelling, refunding or deleting an order, a launch screen or prompt for 发起结伴, and
 * a block confirmation for a user. Callers construct the popup and then call setStr; id and
 * nickName must be set before any option that reads them is tapped. The dispatch matches the
 * tapped label text, so any other label just closes the popup.
 */
package com.pelvivel.chenming.hupeng.popwindow;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.order.TrueLaunchActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 选项列表弹框
 */
public class SelectPopwindow extends GeekPopupWindow {
    @FindViewById(id = R.id.pop_listView)
    public ListView pop_listView;
    private WaitDialog waitDialog;
    private CancelDialog cancelDialog;
    private String nickName;
    private String userId;
    private String dataList[];

    public SelectPopwindow(GeekActivity mActivity) {
        super(mActivity);
        this.setContentView(R.layout.popwindow_select);
        initView();
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);

    }


    /**
     * 设置传入的数据
     */
    public void setStr(String[] labels) {
        ArrayAdapter adapter = new ArrayAdapter<>(mActivity, R.layout.item_popwindow_select, labels);
        // Kept so that onItemClick can map the tapped position back to its label. Positions index
        // this same array that was handed to the adapter.
        this.dataList = labels;
        pop_listView.setAdapter(adapter);
        pop_listView.setOnItemClickListener(itemClickListene);
    }

    public void id(String id) {
        userId = id;
    }

    public void nickName(String nickName) {
        this.nickName = nickName;
    }

    private AdapterView.OnItemClickListener itemClickListene = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The popup closes before any branch runs, so every tap, matched or not, dismisses it.
            dismiss();
            switch (dataList[position]) {
                case "取消订单":
                    cancelDialog = new CancelDialog(mActivity);
                    // The first argument selects the dialog's mode. In this class the modes are
                    // cancel, refund, delete, return_launch and inblack.
                    cancelDialog.initData("cancel", null);
                    cancelDialog.show();
                    break;
                case "申请退款":
                    cancelDialog = new CancelDialog(mActivity);
                    cancelDialog.initData("refund", null);
                    cancelDialog.show();
                    break;
                case "发起结伴":
                    // A user id of "n" shows the return_launch dialog instead of opening
                    // TrueLaunchActivity. id must have been called first, because a null userId
                    // throws here.
                    if (userId.equals("n")) {
                        CancelDialog cancelDialog = new CancelDialog(mActivity);
                        cancelDialog.initData("return_launch", null);
                        cancelDialog.show();
                    } else {
                        mActivity.startActivity(new Intent(mActivity, TrueLaunchActivity.class));
                    }
                    break;
                case "删除订单":
                    cancelDialog = new CancelDialog(mActivity);
                    cancelDialog.initData("delete", null);
                    cancelDialog.show();
                    break;
                case "退出小组":
                    break;
                case "举报":
                    dismiss();
                    ReportUser();
                    break;
                case "拉黑":
                    dismiss();
                    cancelDialog = new CancelDialog(mActivity);
                    // The prompt is built by concatenating nickName, so if nickName was never set
                    // the text reads "null".
                    cancelDialog.initData("inblack", "确认拉黑" + nickName + "?");
                    cancelDialog.id(userId);
                    cancelDialog.show();
                    break;
            }
        }
    };

    private void ReportUser() {

    }
}
