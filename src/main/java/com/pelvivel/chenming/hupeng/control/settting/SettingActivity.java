/*
 * Settings menu screen that sends each row to its own screen. After initBar, initView restyles the
 * bar, and initListener attaches one shared click listener to the back button, the six rows and
 * the exit area. The listener switches on the clicked view's id. The back button finishes this
 * screen, and the exit area shows an ExitConfirmDialog. Each row starts its activity with no
 * extras.
 */
package com.pelvivel.chenming.hupeng.control.settting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.user.FeedBackActivity;
import com.pelvivel.chenming.hupeng.dialog.ExitConfirmDialog;
import com.eldetec.android.geek.view.FindViewById;

public class SettingActivity extends BaseActivity {

    @FindViewById(id = R.id.tv_editPwd)
    private TextView tv_editPwd;

    @FindViewById(id = R.id.tv_blackList)
    private TextView tv_blackList;

    @FindViewById(id = R.id.tv_recommend)
    private TextView tv_recommend;

    @FindViewById(id = R.id.tv_notify)
    private TextView tv_notify;

    @FindViewById(id = R.id.tv_about)
    private TextView tv_about;

    @FindViewById(id = R.id.tv_feedback)
    private TextView tv_feedback;

    @FindViewById(id = R.id.layout_exit)
    private LinearLayout layout_exit;

    /**
     * One listener serves every clickable view. A new Intent is built on each click but only the
     * row cases use it, and ids not listed fall to default and do nothing.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.layout_exit:
                    // The dialog is built fresh on each tap and is given this activity as its
                    // context.
                    ExitConfirmDialog exitDialog = new ExitConfirmDialog(mActivity); // 退出应用
                    exitDialog.show();
                    break;
                case R.id.tv_editPwd:
                    // These intents carry no extras, so each target screen loads its own data; the
                    // blacklist screen, for example, fetches its list in onCreate.
                    intent.setClass(mActivity, EditPasswordActivity.class); // 密码修改
                    startActivity(intent);
                    break;

                case R.id.tv_blackList:
                    intent.setClass(mActivity, BalckListActivity.class); // 黑名单
                    startActivity(intent);
                    break;

                case R.id.tv_recommend:
                    intent.setClass(mActivity, RecommendSettingActivity.class); // 推荐设置
                    startActivity(intent);
                    break;

                case R.id.tv_notify:
                    // The notification screen reads its switches from UserCache when it is
                    // created, so each visit shows the values cached at that moment.
                    intent.setClass(mActivity, NotificationSettingActivity.class); // 消息通知
                    startActivity(intent);
                    break;

                case R.id.tv_about:
                    intent.setClass(mActivity, AboutActivity.class); // 关于我们
                    startActivity(intent);
                    break;

                case R.id.tv_feedback:
                    intent.setClass(mActivity, FeedBackActivity.class); // 意见反馈
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Same order as the other settings screens: the bar is set up before initView restyles it
        // and before initListener wires bar_left.
        initBar();
        initView();
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(getResources().getColor(R.color.white));
        bar_title.setText("设置");
    }

    private void initListener() {

        bar_left.setOnClickListener(clickListener);
        tv_editPwd.setOnClickListener(clickListener);
        tv_blackList.setOnClickListener(clickListener);
        tv_recommend.setOnClickListener(clickListener);
        tv_notify.setOnClickListener(clickListener);
        tv_about.setOnClickListener(clickListener);
        tv_feedback.setOnClickListener(clickListener);
        layout_exit.setOnClickListener(clickListener);

    }

}
