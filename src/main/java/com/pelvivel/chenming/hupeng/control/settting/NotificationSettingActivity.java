/*
 * Shows and edits the push-notification switches held in the cached Notification: a main switch
 * plus friend, chat and official sub-switches. onCreate reads the Notification from UserCache, and
 * initView sets each toggle from its "y" value and shows a translucent overlay when the main
 * switch is off. Each toggle change sends one field to the server through setNotification. Only on
 * success does saveState copy that field into the Notification object, which is then written back
 * to UserCache. The "RONGYUN_PUSH" string cache entry is kept in step with the chat and main
 * switches.
 */
package com.pelvivel.chenming.hupeng.control.settting;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Notification;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.zcw.togglebutton.ToggleButton;

public class NotificationSettingActivity extends BaseActivity {

    @FindViewById(id = R.id.all_push)
    private ToggleButton all_push;

    @FindViewById(id = R.id.friend_push)
    private ToggleButton friend_push;

    @FindViewById(id = R.id.chat_push)
    private ToggleButton chat_push;

    @FindViewById(id = R.id.official_push)
    private ToggleButton official_push;

    @FindViewById(id = R.id.view_ewhite)
    private View view_ewhite;

    /**
     * Loaded once in onCreate and changed in place by saveState. It stays null when nothing is
     * cached, and then the toggles keep their default look.
     */
    private Notification notification;

    private WaitDialog waitDialog;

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
        setContentView(R.layout.activity_notification_setting);

        // Must be read before initView, which uses it to set the toggles.
        notification = UserCache.getNotification();

        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("消息通知");
        // An alpha of 165 out of 255 leaves the overlay partly see-through over the sub-toggles.
        view_ewhite.getBackground().setAlpha(165);
        waitDialog = new WaitDialog(mActivity);

        // The toggles are set before initListener attaches the change listeners, so restoring the
        // saved state sends no request.
        if (notification != null) {
            // Any value other than "y" counts as off; for example "n" turns the toggle off and
            // shows the overlay. At this point only the overlay follows the main switch, and the
            // sub-toggles' enabled state is changed only later, in saveState.
            if (notification.getMainSwitch().equals("y")) {
                all_push.setToggleOn();
                view_ewhite.setVisibility(View.GONE);
            } else {
                all_push.setToggleOff();
                view_ewhite.setVisibility(View.VISIBLE);
            }
            if (notification.getIsChat().equals("y")) {
                chat_push.setToggleOn();
            } else {
                chat_push.setToggleOff();
            }
            if (notification.getIsOfficial().equals("y")) {
                official_push.setToggleOn();
            } else {
                official_push.setToggleOff();
            }
            if (notification.getIsFriends().equals("y")) {
                friend_push.setToggleOn();
            } else {
                friend_push.setToggleOff();
            }
        }
    }

    /**
     * Left empty, because all the starting state comes from the cache read in onCreate.
     */
    private void initData() {

    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        // Each listener passes only its own field and null for the rest. saveState skips empty
        // values, so only the changed field is written.
        all_push.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    setNotification(null, null, null, "y");
                } else {
                    setNotification(null, null, null, "n");
                }
            }
        });

        chat_push.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    setNotification(null, null, "y", null);
                    // RONGYUN_PUSH is written as soon as the toggle changes, before the server
                    // answers. saveState writes it again when the main switch changes.
                    StringCache.put("RONGYUN_PUSH", "y");
                } else {
                    setNotification(null, null, "n", null);
                    StringCache.put("RONGYUN_PUSH", "n");
                }
            }
        });
        official_push.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    setNotification(null, "y", null, null);
                } else {
                    setNotification(null, "n", null, null);
                }
            }
        });
        friend_push.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                if (on) {
                    setNotification("y", null, null, null);
                } else {
                    setNotification("n", null, null, null);
                }
            }
        });
    }

    /**
     * Takes its values in the order friends, official, chat, main. The server call takes friends,
     * official, a null, then chat and main, so any change to this order must be matched in every
     * caller.
     */
    private void setNotification(final String isFriends, final String isOfficial, final String isChat, final String mainSwitch) {
        waitDialog.show();
        UserBo.notifySwitch(isFriends, isOfficial, null, isChat, mainSwitch, new NewResultCallBack() {

            @Override
            public void onResultSuccess(int what, Result result) {
                // The dialog is closed before the result is checked, so it goes away on both
                // success and error replies.
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // The local Notification and the cache change only after the server accepts
                    // the change, and nothing is written on an error reply.
                    saveState(isFriends, isOfficial, isChat, mainSwitch);
                    if (notification != null)
                        UserCache.putNotification(notification);
                    // Logs the Notification as JSON, including when it is null.
                    Log.i("----notification", JSONUtil.toString(notification));
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Applies a confirmed change to the cached Notification, if one is cached. For the main switch
     * it also updates the overlay, the enabled state of the sub-toggles and RONGYUN_PUSH.
     */
    private void saveState(String isFriends, String isOfficial, String isChat, String mainSwitch) {
        if (!TextUtils.isEmpty(isFriends) && notification != null) {
            notification.setIsFriends(isFriends);
        }
        if (!TextUtils.isEmpty(isOfficial) && notification != null) {
            notification.setIsOfficial(isOfficial);
        }
        if (!TextUtils.isEmpty(isChat) && notification != null) {
            notification.setIsChat(isChat);
        }
        if (!TextUtils.isEmpty(mainSwitch)) {
            if (notification != null)
                notification.setMainSwitch(mainSwitch);
            // With the main switch on, RONGYUN_PUSH follows the chat setting (on while it is not
            // known). With it off, RONGYUN_PUSH is forced to "n" whatever chat is set to.
            if (mainSwitch.equals("y")) {
                view_ewhite.setVisibility(View.GONE);
                if (notification == null || notification.getIsChat().equals("y")) {
                    StringCache.put("RONGYUN_PUSH", "y");
                } else {
                    StringCache.put("RONGYUN_PUSH", "n");
                }
                // Enables again the sub-toggles that the off branch disables.
                chat_push.setEnabled(true);
                friend_push.setEnabled(true);
                official_push.setEnabled(true);
            } else {
                view_ewhite.setVisibility(View.VISIBLE);
                StringCache.put("RONGYUN_PUSH", "n");
                // While the main switch is off, the sub-toggles are disabled and the overlay is
                // shown over them.
                chat_push.setEnabled(false);
                friend_push.setEnabled(false);
                official_push.setEnabled(false);
            }
        }
    }

}
