/*
 * Second step of registration or password reset: the user requests a verification code for the
 * mobile passed in, types it, and the code is checked by UserBo.register before moving on to
 * Register3Activity. onCreate reads the type, mobile and inapp extras. type sets the title and
 * goes with both requests, and all three extras are forwarded to the next screen. The next button
 * stays disabled until a code has been requested successfully and exactly six characters are
 * entered. A 60-second TimeCount blocks re-requesting and is cancelled in onDestroy.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class Register2Activity extends BaseActivity {

    @FindViewById(id = R.id.tv_getCode)
    private TextView tv_getCode;
    @FindViewById(id = R.id.et_code)
    private EditText et_code;
    @FindViewById(id = R.id.btn_next)
    private Button btn_next;
    @FindViewById(id = R.id.tv_rule)
    private TextView tv_rule;

    private WaitDialog waitDialog; //等待对话框
    /**
     * 60,000 ms countdown ticking every 1,000 ms; started only after getCode succeeds.
     */
    private TimeCount timeCount = new TimeCount(60000, 1000);

    /**
     * "register" gives the sign-up title; any other value is treated as password reset.
     */
    private String type = "";
    private String mobile;
    private String inapp;
    /**
     * Set by the first successful getCode and never cleared; afterTextChanged needs it to enable
     * the next button.
     */
    private boolean isHadGetCode = false;


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.tv_getCode:
                    getCode();
                    break;
                case R.id.btn_next:
                    //跳到下一个页面
                    checkCode(et_code.getText().toString());
                    break;
                case R.id.tv_rule:
                    Intent intent = new Intent();
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT", "4");
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        type = getIntent().getStringExtra("type");
        mobile = getIntent().getStringExtra("mobile");
        inapp = getIntent().getStringExtra("inapp");
        initBar();
        initView();
        initListener();
    }

    private void initView() {
        if (type.equals("register")) {
            bar_title.setText("注册");
        } else {
            bar_title.setText("重置密码");
        }
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        tv_getCode.setOnClickListener(clickListener);
        btn_next.setOnClickListener(clickListener);
        tv_rule.setOnClickListener(clickListener);
        // Must follow setOnClickListener, which makes a view clickable again; the button then
        // stays disabled until the text watcher enables it.
        btn_next.setClickable(false);

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    // Enabled only with exactly six characters and a code already requested. E.g.
                    // six characters typed before any getCode leaves the button disabled.
                    if (s.length() == 6 && isHadGetCode) {
                        btn_next.setClickable(true);
                        btn_next.setBackgroundResource(R.drawable.bg_login_button);
                    } else {
                        btn_next.setClickable(false);
                        btn_next.setBackgroundResource(R.drawable.bg_edit_nickname);
                    }
                }
            }
        });
    }

    /**
     * 验证验证码填写是否正确
     */
    private void checkCode(final String code) {
        // Local checks run first: empty input, or input rejected by CommUtils.isCode, shows a
        // toast and sends no request.
        if (TextUtils.isEmpty(code)) {
            PrintUtil.toastMakeText("请输入验证码");
        } else if (!CommUtils.isCode(code)) {
            PrintUtil.toastMakeText("验证码为6位数字");
        } else {
            waitDialog.show();
            // On success the same extras plus the entered code go to Register3Activity, and this
            // screen finishes so back does not return here. On failure the server's error text is
            // toasted.
            UserBo.register(mobile, code, "", "1", type, new ResultCallBack() {
                @Override
                public void onSuccess(int what, Result result) {
                    waitDialog.dismiss();
                    if (result.isSuccess()) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, Register3Activity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("code", code);
                        intent.putExtra("inapp", inapp);
                        startActivity(intent);
                        finish();
                    } else {
                        PrintUtil.toastMakeText(result.getErrorMsg());
                    }
                }
            });
        }
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            tv_getCode.setText("重新获取验证码");
            tv_getCode.setClickable(true);
        }

        /**
         * Keeps the button unclickable and shows the seconds left, e.g. 59,000 ms remaining shows
         * "59s".
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            tv_getCode.setClickable(false);
            tv_getCode.setText(millisUntilFinished / 1000 + "s");
        }
    }

    /**
     * 重新获得验证码
     */
    private void getCode() {
        // The countdown and isHadGetCode change only on success; on failure the error text is
        // toasted and tv_getCode stays clickable for another try.
        UserBo.getCode(mobile, type, new ResultCallBack() {
            @Override
            public void onSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    timeCount.start();
                    isHadGetCode = true;
                } else {
                    PrintUtil.toastMakeText(result.getErrorMsg());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating tv_getCode after the activity is
        // destroyed.
        timeCount.cancel();
    }

}
