/*
 * Last step of sign-up: the user picks a gender and the profile is submitted. One click sends the
 * avatar URL from StringCache, the nickname extra from FinishUserInfoActivity and the chosen sex
 * through UserBo.userInfo. On success the returned user is cached, MainActivity is opened and
 * every other activity is closed. Back is handled as a double press that exits the app.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.MainActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.User;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 性别
 *
 */
public class GenderActivity extends BaseActivity {

    @FindViewById(id = R.id.rbtn_man)
    private RadioButton rbtn_man;

    @FindViewById(id = R.id.rbtn_woman)
    private RadioButton rbtn_woman;

    @FindViewById(id = R.id.btn_commit)
    private Button btn_commit;

    private WaitDialog waitDialog;

    /**
     * Set again on every click, just before the request.
     */
    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        initView();
        initListener();
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any state other than the man button checked, including neither button checked,
                // sends "female".
                if (rbtn_man.isChecked()) {
                    sex = "male";
                } else {
                    sex = "female";
                }
                waitDialog.show();
                // Both values come from the previous step: the avatar URL stored after its upload
                // and the nickname passed as an extra.
                UserBo.userInfo(StringCache.get("avatarUrl"),
                        getIntent().getStringExtra("nickName"),
                        sex,
                        new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int what, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()) {
                                    User user = result.getObj(User.class);
                                    // The server's user object replaces the cached one, so screens
                                    // opened later see the finished profile.
                                    UserCache.putUser(user);
                                    Intent main = new Intent();
                                    main.setClass(mActivity, MainActivity.class);
                                    startActivity(main);
                                    // Runs after MainActivity has started, so closing everything
                                    // except MainActivity leaves it alone and clears the login and
                                    // sign-up screens.
                                    ActivityManager.getActivity().finishExceptOne(MainActivity.class);
                                } else {
                                    result.printErrorMsg();
                                }
                            }

                            @Override
                            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                                // The base handling still runs, and the dialog is also dismissed
                                // so a network failure does not leave it open.
                                super.onFailed(what, url, tag, exception, responseCode, networkMillis);
                                waitDialog.dismiss();
                            }
                        });
            }
        });
    }

    private boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same double-press rule as the previous step: a second press within 2000 ms closes all
        // activities and ends the process.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isExit) {
                ActivityManager.getActivity().finishAll();
                System.exit(0);
            } else {
                isExit = true;
                PrintUtil.toastMakeText(mActivity, "再按一次退出");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
