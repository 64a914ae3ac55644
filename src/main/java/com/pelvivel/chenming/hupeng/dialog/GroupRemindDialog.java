/*
 * Reminds the user about a group activity that has started or ended, showing text supplied by the
 * caller with a title and button label chosen by type. Data must be called before the dialog is
 * shown, because it stores the reminder id and the companion id and fills the views. Pressing the
 * button while it reads 现在上传 or 我知道了 closes the dialog and reports the reminder as acknowledged
 * through UserBo.iknow. Once the server accepts, GroupActivity opens for the stored companionId.
 * The close image only dismisses.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 小组，活动 提醒dialog
 */

public class GroupRemindDialog extends GeekDialog {

    @FindViewById(id = R.id.tv_title)
    private TextView tv_title;
    @FindViewById(id = R.id.tv_content)
    private TextView tv_content;
    @FindViewById(id = R.id.btn_yes)
    private Button btn_yes;
    @FindViewById(id = R.id.img_cancel)
    private ImageView img_cancel;

    /**
     * id names the reminder sent to iknow; companionId is passed as the "id" extra to
     * GroupActivity.
     */
    private String id, companionId;

    public GroupRemindDialog(GeekActivity activity) {
        super(activity);

        setContentView(R.layout.dialog_group_remind, Window.toPx(270), LayoutParams.WRAP_CONTENT, false);
        setGravity(Gravity.CENTER);
        initView();
        intiClick();
    }

    private void initView() {
    }

    private void intiClick() {
        btn_yes.setOnClickListener(clicklistener);
        img_cancel.setOnClickListener(clicklistener);
    }

    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_cancel:// 取消
                    dismiss();
                    break;
                case R.id.btn_yes:// 是
                    // The action is chosen by comparing the button's current label, which Data
                    // sets, so changing a label text in Data also changes which branch runs.
                    if (btn_yes.getText().equals("我知道了")) {
                        dismiss();
                        acknowledgeRemind();
                    } else if (btn_yes.getText().equals("现在上传")) {
                        dismiss();
                        acknowledgeRemind();
                    }
                    break;
            }
        }
    };

    // 确认提醒已知晓接口
    private void acknowledgeRemind() {
        // Navigation waits for the server's confirmation: GroupActivity opens only on success, and
        // a failure just prints the error.
        UserBo.iknow(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Intent group = new Intent();
                    group.setClass(mActivity, GroupActivity.class);
                    group.putExtra("id", companionId);
                    mActivity.startActivity(group);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    /**
     * Type start sets the upload label. Any type other than start or end keeps the layout's own
     * title and button label, while the content text is still applied.
     */
    public void Data(String id, String content, String type, String companionId) {
        this.id = id;
        this.companionId = companionId;
        tv_content.setText(content);
        switch (type) {
            case "start":// 开始
                tv_title.setText("活动开始");
                btn_yes.setText("现在上传");
                break;
            case "end":// 结束
                tv_title.setText("活动完成");
                btn_yes.setText("去评价");
                break;
        }
    }


}
