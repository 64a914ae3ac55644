/*
 * Collects a verification message and sends a friend request to the user whose id came in the "id"
 * Intent extra. The bar's right button sends and the left button closes. An empty message shows a
 * toast and sends nothing. A successful send shows a toast and finishes the activity, while a
 * failure keeps the screen open.
 */
package com.pelvivel.chenming.hupeng.control.friends;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 验证Activity
 */

public class VerificationActivity extends BaseActivity {
    @FindViewById(id = R.id.et_message)
    private EditText et_message;

    private WaitDialog waitDialog;

    /**
     * Target user id from the starting Intent, as put there by AddFriendsActivity. It is read
     * before the views are set up.
     */
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        id=getIntent().getStringExtra("id");
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("验证信息");
        // The right bar button acts as the send button, and clickListener routes it to SendVerify.
        bar_right.setText("发送");
        waitDialog=new WaitDialog(mActivity);
    }

    private void initData() {

    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
    }

    private void SendVerify(){
        // Only an empty message is rejected. Whitespace-only text still passes this check and is
        // sent.
        if(TextUtils.isEmpty(et_message.getText().toString())){
            PrintUtil.toastMakeText("请输入验证信息");
        }else{
            waitDialog.show();
            UserBo.send(id, et_message.getText().toString(), new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    // The dialog closes before the result is checked. On failure the activity
                    // stays open so the user can retry.
                    waitDialog.dismiss();
                    if(result.isSuccess()){
                        PrintUtil.toastMakeText("已发送好友请求");
                        finish();
                    }else{
                        result.printErrorMsg();
                    }
                }
            });
        }
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.bar_right:
                    SendVerify();
                    break;
                default:
                    break;
            }
        }
    };
}
