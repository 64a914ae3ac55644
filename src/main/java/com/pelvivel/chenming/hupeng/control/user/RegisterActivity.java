/*
 * First step of the sign-up and password-reset flow: it reads the mobile number, checks it with
 * CommUtils.isPhoneNumber and hands it on to Register2Activity. The "type" extra only sets the
 * title here, and both it and "inapp" are forwarded unchanged, so later screens see the same mode.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class RegisterActivity extends BaseActivity {

    @FindViewById(id=R.id.et_mobile)
    private EditText et_mobile;
    @FindViewById(id=R.id.tv_rule)
    private TextView tv_rule;
    @FindViewById(id=R.id.btn_next)
    private Button btn_next;

    private String type="";

    private String inapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // type must be present, since initView calls equals on it; anything other than "register"
        // shows the reset title.
        type=getIntent().getStringExtra("type");
        inapp=getIntent().getStringExtra("inapp");
        initBar();
        initView();
        initListener();

    }

    private void initView(){

            if (type.equals("register")){
                bar_title.setText("注册");
            }else {
                bar_title.setText("重置密码");
            }

    }

    private void initListener(){
        bar_left.setOnClickListener(clickListener);
        btn_next.setOnClickListener(clickListener);
        tv_rule.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bar_left:
                    finish();
                    break;
                // The rule link opens WebViewActivity with the "WHAT" extra set to "4", the same
                // request Register3Activity makes.
                case R.id.tv_rule:
                    Intent intent=new Intent();
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT","4");
                    startActivity(intent);

                    break;
                case R.id.btn_next:
                    Next(et_mobile.getText().toString());
                    break;
            }
        }
    };

    /**
     * An invalid number only shows a toast and keeps this screen; a valid one starts
     * Register2Activity with type, mobile and inapp, then finishes this activity so pressing back
     * from the next step does not return here.
     */
    private void Next(String mobile){
        if (!CommUtils.isPhoneNumber(mobile)){
            PrintUtil.toastMakeText("请输入您的手机号");
        }else {
            Intent intent=new Intent();
            intent.setClass(mActivity,Register2Activity.class);
            intent.putExtra("type",type);
            intent.putExtra("mobile",mobile);
            intent.putExtra("inapp",inapp);
            startActivity(intent);
            finish();
        }
    }
}
