/*
 * Signs a user in with a phone number and a password, and also leads to sign-up and password
 * reset. The bar's right button and the forgot-password link both open RegisterActivity, told
 * apart by a "type" extra. Login checks both inputs locally, shows the wait dialog and calls
 * UserBo.login. The reply's user is cached, and its registerState picks the next screen:
 * MainActivity for a finished account, FinishUserInfoActivity otherwise.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {

    @FindViewById(id = R.id.et_phoneNum)
    private EditText et_phoneNum;

    @FindViewById(id = R.id.et_password)
    private EditText et_password;

    @FindViewById(id = R.id.tv_forgotPwd)
    private TextView tv_forgotPwd;

    @FindViewById(id = R.id.btn_login)
    private Button btn_login;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initBar();
        initView();
        initListener();
    }


    private void initView() {
        bar_title.setText("登录");
        bar_right.setText("注册");
        bar_right.setTextColor(getResources().getColor(R.color.orange));
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {
        bar_left.setOnClickListener(clicklistener);
        bar_right.setOnClickListener(clicklistener);
        tv_forgotPwd.setOnClickListener(clicklistener);
        btn_login.setOnClickListener(clicklistener);
    }


    private View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_left:
                    LoginActivity.this.finish();
                    break;
                case R.id.bar_right:
                    Intent register = new Intent();
                    register.setClass(mActivity, RegisterActivity.class);
                    // RegisterActivity receives "register" here and "reset" from the
                    // forgot-password link; the same screen serves both.
                    register.putExtra("type", "register");
                    startActivity(register);
                    break;

                case R.id.tv_forgotPwd:
                    Intent forgetPwd = new Intent();
                    forgetPwd.setClass(mActivity, RegisterActivity.class);
                    forgetPwd.putExtra("type", "reset");
                    startActivity(forgetPwd);
                    break;
                case R.id.btn_login:
                    // Both values are passed as typed, without trimming, so leading or trailing
                    // spaces reach the validators.
                    Login(et_phoneNum.getText().toString(), et_password.getText().toString());
                    break;
            }
        }
    };

    /**
     * 登录
     */
    private void Login(String mobile, String password) {
        // The phone number is checked before the password, so with both wrong only the phone toast
        // appears; neither failure sends a request.
        if (!CommUtils.isPhoneNumber(mobile)) {
            PrintUtil.toastMakeText("请输入您的手机号");
            return;
        }
        if (!CommUtils.isPassword(password)) {
            PrintUtil.toastMakeText("密码格式为8-16位");
            return;
        }
        waitDialog.show();
        UserBo.login(mobile, password, new ResultCallBack() {
            @Override
            public void onSuccess(int what, Result result) {
                // Dismissed before the result is checked, so the dialog closes for an accepted or
                // a rejected login.
                LoginActivity.this.waitDialog.dismiss();
                if (result.isSuccess()) {
                    User user = result.getObj(User.class);
                    // The user is cached before registerState is checked, so even the "数据异常" case
                    // leaves it in UserCache.
                    UserCache.putUser(user);

                    // An empty state stops here; the login screen stays open and nothing new is
                    // started.
                    if (TextUtils.isEmpty(user.getRegisterState())) {
                        PrintUtil.toastMakeText("数据异常");
                        return;
                    }
                    Log.i("----RegisterState=", user.getRegisterState());

                    // Only the exact value "normal" opens the main screen; any other non-empty
                    // value sends the user to finish the profile.
                    if (user.getRegisterState().equals("normal")) {
                        startActivity(new Intent(mActivity, MainActivity.class));
                    } else {
                        startActivity(new Intent(mActivity, FinishUserInfoActivity.class));
                    }
                    // Login closes only after the next screen has started; after a rejected login
                    // it stays open for another try.
                    LoginActivity.this.finish();
                } else {
                    result.printErrorMsg();
                }
            }
        });


    }


}
