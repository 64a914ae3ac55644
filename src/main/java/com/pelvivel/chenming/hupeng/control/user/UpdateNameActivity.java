/*
 * Screen for changing the current user's nickname: it fills the field from the cached User, and
 * the save button in the title bar validates the text and sends it to UserBo.editUserInfo. While
 * the request runs, a WaitDialog is shown. On success the new name is returned to the caller as a
 * "nickName" extra with RESULT_OK and the screen closes. The cached User itself is not changed
 * here.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class UpdateNameActivity extends BaseActivity {

    @FindViewById(id = R.id.et_nickName)
    private EditText et_nickName;

    private User user;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_update_name);
        initBar();
        initView();
        initListener();
    }

    private void initView(){
        // This assumes UserCache holds a user; its nickname becomes the starting text of the
        // field.
        user= UserCache.getUser();

        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("修改昵称");
        bar_right.setText("保存");

        et_nickName.setText(user.getNickName());

        waitDialog=new WaitDialog(mActivity);

    }

    /**
     * Despite its name, this is the save action: empty text and text flagged by
     * CommUtils.containsEmoji stop with a toast before any request is made.
     */
    private void initData(){
        if (TextUtils.isEmpty(et_nickName.getText().toString())){
            PrintUtil.toastMakeText("请输入新的昵称");
        }else {
            if (CommUtils.containsEmoji(et_nickName.getText().toString())){
                PrintUtil.toastMakeText("昵称中不能有特殊字符");
            }else {
                waitDialog.show();
                // Only the nickname is sent; the five other profile arguments are passed as null.
                UserBo.editUserInfo(et_nickName.getText().toString(), null, null, null, null, null,
                        new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        // The dialog is dismissed before the result is checked, so it closes on
                        // both outcomes; a failed result just prints its error and leaves the
                        // screen open for another try.
                        waitDialog.dismiss();
                        if (result.isSuccess()){
                            PrintUtil.toastMakeText("修改成功");
                            Intent intent=new Intent();
                            intent.putExtra("nickName",et_nickName.getText().toString());
                            setResult(RESULT_OK,intent);
                            finish();
                        }else {
                            result.printErrorMsg();
                        }
                    }
                });
            }
        }
    }

    private void initListener(){
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
    }
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.bar_right:
                    initData();
                    break;

            }
        }
    };
}
