/*
 * Shows a splash animation from a GIF resource, starts push and analytics, and after a delay hands
 * off to the guide, login or main screen. initData reads a persisted "First" flag. On a first
 * launch it schedules message 1 and stores false. On later launches it schedules message 2 or 3,
 * depending on whether the launching intent carried a "type" extra. The handler picks the target
 * screen when the message arrives, starts it and finishes this activity, so the splash does not
 * stay in the back stack.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.pelvivel.chenming.hupeng.service.PushIntentService;
import com.pelvivel.chenming.hupeng.view.GifView;
import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.getui.GetuiPushInstance;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

    /**
     * Replaced in initData by the cached flag; the initial value only holds until then.
     */
    private boolean isFist = true;

    @FindViewById(id = R.id.gifView)
    private GifView gifView;

    /**
     * Null or empty selects message 2 and anything else selects message 3, but the handler treats
     * both the same way.
     */
    private String type;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        type = getIntent().getStringExtra("type");
        // Must be set before initData, which reads the movie's duration to time the hand-off.
        gifView.setMovieResource(R.drawable.bg_welcome);
        GetuiPushInstance.init(mActivity, PushIntentService.class);

        MobclickAgent.setDebugMode(true);
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setSessionContinueMillis(1000);
        MobclickAgent.UMAnalyticsConfig xiaomi = new MobclickAgent.UMAnalyticsConfig(mActivity, "YOUR_UMENG_APP_KEY", "XiaoMi", MobclickAgent.EScenarioType.E_UM_NORMAL);
        // One config is started for each channel name; all five share the same key and scenario
        // type.
        MobclickAgent.startWithConfigure(xiaomi);
        MobclickAgent.UMAnalyticsConfig huawei = new MobclickAgent.UMAnalyticsConfig(mActivity, "YOUR_UMENG_APP_KEY", "HuaWei", MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(huawei);
        MobclickAgent.UMAnalyticsConfig yingyongbao = new MobclickAgent.UMAnalyticsConfig(mActivity, "YOUR_UMENG_APP_KEY", "YingYongBao", MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(yingyongbao);
        MobclickAgent.UMAnalyticsConfig qihu = new MobclickAgent.UMAnalyticsConfig(mActivity, "YOUR_UMENG_APP_KEY", "360", MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(qihu);
        MobclickAgent.UMAnalyticsConfig wandoujia = new MobclickAgent.UMAnalyticsConfig(mActivity, "YOUR_UMENG_APP_KEY", "WanDouJia", MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.startWithConfigure(wandoujia);
        initData();
    }

    //首次启动进入引导页,否则在动画结束前跳转
    private void initData() {
        // A missing entry defaults to true, so a fresh install counts as a first launch.
        isFist = BooleanCache.is("First", true);

        if (isFist) {
            // The jump fires 1500 ms before the animation ends, so a 4000 ms GIF hands off after
            // 2500 ms. A GIF shorter than 1500 ms gives a negative delay, which Handler treats as
            // zero.
            handler.sendEmptyMessageDelayed(1, gifView.getMovie().duration() - 1500);

            // Stored as soon as the message is queued, so the next launch skips the guide even if
            // this one is left before the guide opens.
            BooleanCache.put("First", false);
        } else {
            handler.sendEmptyMessageDelayed(TextUtils.isEmpty(type) ? 2 : 3, gifView.getMovie().duration() - 1500);
        }
    }

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * messages run on the UI looper. Message 1 opens the guide page and messages 2 and 3 open login
     * or the main page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //跳到引导页
                    Intent intent1 = new Intent();
                    intent1.setClass(mActivity, GuideActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
                case 2:
                case 3:
                    //跳到登录页或主页
                    Intent intent2 = new Intent();
                    // Only a user whose register state equals "normal" reaches MainActivity; a
                    // null user, a null state or any other value goes to LoginActivity.
                    if (UserCache.getUser() == null) {//没有登录过
                        intent2.setClass(mActivity, LoginActivity.class);
                        startActivity(intent2);
                        finish();
                        break;
                    } else if (UserCache.getUser().getRegisterState() != null) {//登录过
                        if (UserCache.getUser().getRegisterState().equals("normal")) {
                            intent2.setClass(mActivity, MainActivity.class);
                        } else {
                            intent2.setClass(mActivity, LoginActivity.class);
                        }
                    } else {
                        intent2.setClass(mActivity, LoginActivity.class);
                    }
                    startActivity(intent2);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
