/*
 * Shows and changes one recommendation switch, stored in the cached Notification's isRecommended
 * field. initView reads the Notification from UserCache and turns the toggle on only for "y"; when
 * nothing is cached the toggle keeps its default state. Each toggle change calls setSwitch, which
 * sends the value through UserBo.switchButton while a wait dialog shows. The cache is written only
 * after a successful reply.
 */
package com.pelvivel.chenming.hupeng.control.settting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Notification;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;
import com.zcw.togglebutton.ToggleButton;

public class RecommendSettingActivity extends BaseActivity {

    @FindViewById(id = R.id.group_push)
    private ToggleButton group_push;

    private WaitDialog waitDialog;

    private Notification notification;

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_setting);
        initBar();
        initView();
        initListener();
    }

    private void initView() {
        notification = UserCache.getNotification();
        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("推荐设置");
        notification = UserCache.getNotification();
        // The toggle is set before initListener attaches its listener, so restoring the saved
        // state sends no request.
        if (notification != null) {
            // Any value other than "y" turns the toggle off.
            if (notification.getIsRecommended().equals("y")) {
                group_push.setToggleOn();
            } else {
                group_push.setToggleOff();
            }
        }
        // The dialog is created in initView, which runs before initListener, so it already exists
        // when the first toggle change reaches setSwitch.
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        group_push.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    setSwitch("y");
                } else {
                    setSwitch("n");
                }
            }
        });
    }

    private void setSwitch(final String state) {
        waitDialog.show();
        // Only the third argument carries the new value, and every other argument is null.
        UserBo.switchButton(null,null, state,null,null, new NewResultCallBack(){
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // The cache is updated only after the server reports success, and only if there is one.
                    if (notification != null) {
                        notification.setIsRecommended(state);
                        UserCache.putNotification(notification);
                    }
                } else {
                    result.printErrorMsg();
                }
            }

            // The wait dialog is also closed when the request itself fails. The base failure
            // handling runs first.
            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                super.onFailed(what, url, tag, exception, responseCode, networkMillis);
                waitDialog.dismiss();
            }
        });
    }

}
