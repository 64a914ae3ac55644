/*
 * Shows a two-button confirmation whose title, message and button labels are chosen by a type key,
 * and on confirm runs the matching server request. Callers first pass the key and an optional name
 * to initData, which fills the views and stores the key; for blacklisting they also pass the
 * target user through id. The yes handler switches on that stored key. Order cancel, refund and
 * delete go to CancelTrip, which edits the order held in the application-wide orderId, while
 * blacklisting goes to InBlack. A wait dialog covers each request until its callback arrives.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 通用dialog
 */

public class CancelDialog extends GeekDialog {
    /**
     * type is the key stored by initData and read again by the click handler; content is the
     * caller text spliced into some of the messages.
     */
    private String type,content;
    private String successText;
    /**
     * Order status sent by CancelTrip; the yes handler writes it just before starting the request,
     * for example "waitrefund" for a refund.
     */
    private String orderState;

    @FindViewById(id = R.id.tv_title)
    private TextView tv_title;
    @FindViewById(id = R.id.tv_content)
    private TextView tv_content;
    @FindViewById(id = R.id.btn_yes)
    public Button btn_yes;
    @FindViewById(id = R.id.btn_no)
    public Button btn_no;

    /**
     * Created once in initView and shown while a request is in flight, then dismissed from the
     * response callback.
     */
    private WaitDialog waitDialog;
    /**
     * User id for the blacklist request; it must be set through id() before the dialog is
     * confirmed.
     */
    private String id;

    public CancelDialog(GeekActivity activity) {
        super(activity);

        // Width is 270 passed through Window.toPx, and height wraps the content.
        setContentView(R.layout.dialog_cancel, Window.toPx(270), LayoutParams.WRAP_CONTENT, true);
        setGravity(Gravity.CENTER);
        initView();
        intiClick();
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
    }

    private void intiClick() {
        btn_no.setOnClickListener(clicklistener);
        btn_yes.setOnClickListener(clicklistener);
    }

    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no:// 不，取消
                    dismiss();
                    break;
                case R.id.btn_yes:// 是
                    // The dialog closes before the request starts, so the wait dialog created in
                    // initView becomes the visible progress indicator.
                    dismiss();
                    // A switch on a String throws NullPointerException when the value is null, so
                    // initData must run before the yes button can be tapped.
                    switch (type) {
                        case "cancel":// 确认取消
                            orderState = "cancel";
                            successText = "取消成功";
                            CancelTrip();
                            break;
                        case "refund":// 确认申请
                            // A refund confirmation moves the order to the waitrefund state
                            // instead of cancelling it.
                            orderState = "waitrefund";
                            successText = "申请成功";
                            CancelTrip();
                            break;
                        case "apply_refuse":// 拒绝申请

                            break;
                        case "remove":// 移除小组成员

                            break;
                        case "act_delete":// 删除动态

                            break;
                        case "inblack":// 拉黑

                            dismiss();
                            InBlack();
                            break;

                        case "apply_full":// 成员已满

                            break;
                        case "return_fun":// 返回FUN时刻

                            break;
                        case "return_begin":// 活动未开始

                            break;
                        case "delete":// 删除订单
                            successText = "删除成功";
                            CancelTrip();
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Sends the stored id with the "blacklist" action to UserBo.delFriends and shows a toast on
     * success. On failure the result prints its own error message.
     */
    private void InBlack() {
        waitDialog.show();
        UserBo.delFriends(id, "blacklist", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("已加入黑名单");
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Posts orderState for the application-wide orderId. On success it broadcasts a REFRESH intent
     * so that receivers can reload, sets RESULT_OK and finishes the host activity, which closes
     * the screen the dialog was opened from.
     */
    private void CancelTrip() {
        waitDialog.show();
        UserBo.orderEdit(BaseApplication.getInstance().orderId, orderState, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    mActivity.sendBroadcast(new Intent("REFRESH"));
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    // 初始化dialog内容
    public void initData(String type, String content) {
        // Stores the key for the click handler, then picks the texts. For apply_refuse, remove and
        // inblack the content string is inserted; for example, content "A" with apply_refuse gives
        // the message 确认拒绝 A 的申请?.
        this.type = type;
        this.content = content;
        // An unknown key leaves the layout texts as they are, but it is still stored in type.
        switch (type) {
            case "cancel":// 确认取消
                tv_title.setText("取消订单");
                tv_content.setText("您真的要取消订单吗？");
                btn_no.setText("再想想");
                btn_yes.setText("确认取消");
                break;
            case "refund":// 确认申请
                tv_title.setText("申请退款");
                tv_content.setText("申请退款将扣除你的信用积分，信用积分为负数时将被限制参与结伴");
                btn_no.setText("再想想");
                btn_yes.setText("确认申请");
                break;
            case "apply_refuse":// 拒绝申请
                tv_title.setText("拒绝申请");
                tv_content.setText("确认拒绝 " + content + " 的申请?");
                btn_no.setText("取消");
                btn_yes.setText("确定");
                break;
            case "remove":// 移除小组成员
                tv_title.setText("移除小组成员");
                tv_content.setText("确定将 " + content + " 移除玩聚小组吗?");
                btn_no.setText("取消");
                btn_yes.setText("确定");
                break;
            case "act_delete":// 删除动态
                tv_title.setText("删除动态");
                tv_content.setText("确定删除该条动态吗?");
                btn_no.setText("取消");
                btn_yes.setText("删除");
                break;
            case "friends_delete":// 删除好友
                tv_title.setText("删除好友");
                tv_content.setText("确定删除该好友?");
                btn_no.setText("取消");
                btn_yes.setText("确认");
                break;
            case "inblack":// 拉黑
                tv_title.setText("确认拉黑" + content + "?");
                tv_content.setText("如果您想将Ta移除黑名单，您可以“侧边栏-设置-黑名单”中对被拉黑用户进行操作");
                btn_no.setText("取消");
                btn_yes.setText("拉黑");
                break;
            case "apply_full":// 成员已满
                // Notice-only types hide the no button and leave a single acknowledgement button.
                // Later initData calls on the same dialog do not make that button visible again.
                btn_no.setVisibility(View.GONE);
                tv_title.setText("温馨提示");
                tv_content.setText("您的小组人员已满，无法进行操作。");
                btn_yes.setText("知道了");
                break;
            case "return_fun":// 返回FUN时刻
                btn_no.setVisibility(View.GONE);
                tv_title.setText("温馨提示");
                tv_content.setText("您还没有加入该小组，无法发布FUN时刻，请先申请加入小组参与结伴，您就可以在活动开始后发布FUN时刻咯！");
                btn_yes.setText("知道了");
                break;
            case "return_begin":// 活动未开始
                btn_no.setVisibility(View.GONE);
                tv_title.setText("温馨提示");
                tv_content.setText("您的结伴活动还未开始，在活动开始后您就可以把您的精彩瞬间和心情记录到FUN时刻中。");
                btn_yes.setText("知道了");
                break;
            case "wish_go":// 我想去
                btn_no.setVisibility(View.GONE);
                tv_title.setText("我想去");
                tv_content.setText("如果您选择我想去，狐朋将会优先向本条路线的发起人推荐你，您将接到免费的结伴邀请");
                btn_yes.setText("我知道了");
                break;
            case "exit_group":// 退出小组
                tv_title.setText("退出小组");
                tv_content.setText("退出小组将会扣除您的信用积分，信用积分为负数时则无法加入发起或参与玩聚。");
                btn_no.setText("取消");
                btn_yes.setText("确定");
                break;
            case "delete_group":// 删除小组
                tv_title.setText("删除小组");
                tv_content.setText("确定删除该小组？");
                btn_no.setText("取消");
                btn_yes.setText("确定");
                break;
            case "return_launch":// 头像审核不通过，无法发起或参与结伴
                btn_no.setVisibility(View.GONE);
                tv_title.setText("温馨提示");
                tv_content.setText("头像审核未通过，无法发起或参与结伴，请到侧边栏-个人主页中上传自己真实头像并通过审核后再进行结伴操作。");
                btn_yes.setText("我知道了");
                break;
            case "delete":// 删除订单
                tv_title.setText("删除订单");
                tv_content.setText("您真的要删除订单吗？");
                btn_no.setText("再想想");
                btn_yes.setText("确认删除");
                break;
        }
    }

    /**
     * Sets the user id that InBlack sends; it is read only on the inblack path.
     */
    public void id(String id) {
        this.id = id;
    }
}
