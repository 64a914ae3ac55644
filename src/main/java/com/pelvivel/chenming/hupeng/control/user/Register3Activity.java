/*
 * Last step of the phone-number flow shared by sign-up and password reset: it collects a new
 * password and submits it together with the mobile number and code received from the previous
 * screen. The "type" extra picks the mode, setting the title here and deciding in Next what
 * happens after the server call. A successful sign-up stores the returned access token and moves
 * on to FinishUserInfoActivity. A successful reset either sends the user back to LoginActivity or
 * simply closes this screen, depending on the "inapp" extra.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.WebViewActivity;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class Register3Activity extends BaseActivity {
    @FindViewById(id=R.id.et_password)
    private EditText et_password;
    @FindViewById(id=R.id.layout_saw)
    private LinearLayout layout_saw;
    @FindViewById(id=R.id.img_saw)
    private ImageView img_saw;
    @FindViewById(id=R.id.tv_rule)
    private TextView tv_rule;
    @FindViewById(id=R.id.btn_next)
    private Button btn_next;

    /**
     * These values are forwarded from the earlier steps; inapp is only tested for emptiness, so
     * any non-empty value selects the return-to-login path after a reset.
     */
    private String mobile,code,inapp;

    /**
     * Tracks the visibility toggle; it starts false, so the first tap on layout_saw takes the else
     * branch, masks the text and hides img_saw, and the next tap reveals the text and shows the
     * icon again.
     */
    private boolean saw=false;
    private String type="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);
        // The caller must supply type, because initView and the success callback call equals on
        // it; any value other than "register" is handled as a password reset.
        type=getIntent().getStringExtra("type");
        mobile=getIntent().getStringExtra("mobile");
        code=getIntent().getStringExtra("code");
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
        layout_saw.setOnClickListener(clickListener);
        tv_rule.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.tv_rule:
                    Intent intent=new Intent();
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT","4");
                    startActivity(intent);

                    break;
                case R.id.btn_next:
                    Next(et_password.getText().toString());
                    break;
                case R.id.layout_saw:
                    if(saw){
                        saw=!saw;
                        img_saw.setVisibility(View.VISIBLE);
                        et_password.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    }else {
                        saw=!saw;
                        img_saw.setVisibility(View.INVISIBLE);
                        et_password.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    break;
            }
        }
    };

    /**
     * Checks the password with CommUtils.isPassword and shows a hint toast on failure; otherwise
     * sends mobile, code and password to UserBo.register, which serves both modes with type passed
     * through.
     */
    private void Next(String password){
        if (!CommUtils.isPassword(password)){
            PrintUtil.toastMakeText("密码的格式为8-16位");
        }else {
            UserBo.register(mobile, code, password, "2", type, new ResultCallBack() {
                @Override
                public void onSuccess(int what, Result result) {
                    if (result.isSuccess()){
                        // For sign-up, the result's data field is taken as the access token and
                        // cached in a fresh User before FinishUserInfoActivity opens.
                        if (type.equals("register")){
                            User user=new User();
                            user.setAccessToken(result.getData());
                            UserCache.putUser(user);
                            Intent intent=new Intent();
                            intent.setClass(mActivity,FinishUserInfoActivity.class);
                            startActivity(intent);

                            PrintUtil.toastMakeText("注册成功，请完善个人信息");
                        }else {
                            // A non-empty inapp opens LoginActivity and then calls
                            // finishExceptOne(LoginActivity.class) on the activity manager,
                            // leaving the login screen as the way back in; without inapp only a
                            // toast is shown.
                            if (!TextUtils.isEmpty(inapp)){
                                Intent intent=new Intent(mActivity,LoginActivity.class);
                                startActivity(intent);
                                PrintUtil.toastMakeText("密码修改成功，请重新登录");
                                ActivityManager.getActivity().finishExceptOne(LoginActivity.class);
                            }else {
                                PrintUtil.toastMakeText("密码修改成功");
                            }

                        }
                        // This runs for both modes after a successful result and removes this
                        // screen; on failure the screen stays open and the server's error message
                        // is toasted.
                        finish();
                    }else {
                        PrintUtil.toastMakeText(result.getErrorMsg());
                    }
                }
            });

        }
    }

}
