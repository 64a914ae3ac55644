/*
 * Lets a logged-in user change the login password, or jump to the reset flow. Save reads both
 * fields, checks each with CommUtils.isPassword, and sends them through UserBo.editPwd while a
 * wait dialog shows. On success UserCache is cleared and the user is sent back to the login
 * screen. The eye checkbox switches only the new-password field between masked and plain text. The
 * find-password link also clears UserCache before it opens RegisterActivity in reset mode.
 */
package com.pelvivel.chenming.hupeng.control.settting;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.pelvivel.chenming.hupeng.control.user.RegisterActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class EditPasswordActivity extends BaseActivity {

    @FindViewById(id = R.id.tv_findPwd)
    private TextView tv_findPwd;

    @FindViewById(id = R.id.et_oldPassword)
    private EditText et_oldPassword;

    @FindViewById(id = R.id.et_newPassword)
    private EditText et_newPassword;

    @FindViewById(id = R.id.cb_eye)
    private CheckBox cb_eye;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editpwd);

        initBar();
        initView();
        initListener();
    }

    private void initView() {
        // The bar is restyled white, and its right-hand text, shown as the save action, is drawn
        // dark so it stays readable.
        bar_backround.setBackgroundColor(getResources().getColor(R.color.white));
        bar_title.setText("设置登录密码");
        bar_right.setText("保存");
        bar_right.setTextColor(getResources().getColor(R.color.black_text));
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {

        cb_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the checkbox itself, which holds the same value as isChecked. Only the
                // new-password field changes; the old-password field keeps its masking.
                if (cb_eye.isChecked()) {// 选中时显示密码
                    et_newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {// 非选中隐藏密码
                    et_newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        bar_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bar_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final String oldPwd = et_oldPassword.getText().toString();
                final String newPwd = et_newPassword.getText().toString();
                // The old password is checked first, so when both fields are invalid only one
                // toast appears. Both checks show the same message, which gives the length rule of
                // 8 to 16 characters.
                if (!CommUtils.isPassword(oldPwd)) {
                    PrintUtil.toastMakeText("密码格式为8-16位");
                    return;
                }
                if (!CommUtils.isPassword(newPwd)) {
                    PrintUtil.toastMakeText("密码格式为8-16位");
                    return;
                }

                // The dialog is closed at the top of the callback, before the result is examined,
                // so it goes away on both outcomes.
                waitDialog.show();
                UserBo.editPwd(oldPwd, newPwd, new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        waitDialog.dismiss();
                        if (result.isSuccess()) {
                            // The cached user is cleared before navigating, which matches the
                            // toast asking the user to log in again.
                            UserCache.clean();
                            PrintUtil.toastMakeText("密码修改成功，请重新登录");
                            Intent intent = new Intent();
                            // The login screen is started first, and only after that is
                            // finishExceptOne called with LoginActivity's class.
                            intent.setClass(mActivity, LoginActivity.class);
                            startActivity(intent);
                            ActivityManager.getActivity().finishExceptOne(LoginActivity.class);

                        } else {
                            result.printErrorMsg();
                        }
                    }
                });
            }
        });

        tv_findPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cache is cleared before the reset flow opens with type "reset" and inapp
                // "y". This screen is not finished, so it stays on the back stack.
                UserCache.clean();
                Intent intent = new Intent();
                intent.setClass(mActivity, RegisterActivity.class);
                intent.putExtra("type", "reset");
                intent.putExtra("inapp", "y");
                startActivity(intent);
            }
        });
    }
}
