/*
 * Bottom-anchored sheet offering ways to invite others: sharing a web page to WeChat through
 * ShareSDK, or opening one of two friend-picker activities. Callers set companionId and invitation
 * through CompanionId() and the share fields through shareParams() before the user taps, because
 * each button reads those fields at click time. Each of the four buttons dismisses the dialog,
 * after starting its action where it has one, and btn_system is made visible through systemShow().
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.group.InvitationFriendsListActivity;
import com.pelvivel.chenming.hupeng.control.group.SystemFriendActivity;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

import java.util.HashMap;

public class InvitationDialog extends GeekDialog {

    @FindViewById(id = R.id.btn_weixin)
    private Button btn_weixin;
    @FindViewById(id = R.id.btn_friends)
    private Button btn_friends;
    @FindViewById(id = R.id.btn_cancel)
    private Button btn_cancel;
    @FindViewById(id = R.id.btn_system)
    private Button btn_system;


    /**
     * Passed as the "companionId" extra to both friend activities; null if CompanionId() was never
     * called.
     */
    private String companionId;
    /**
     * Only the InvitationFriendsListActivity intent carries this, under the key "invitation".
     */
    private String invitation;

    /**
     * Share card fields filled by shareParams() and read only when the WeChat button is tapped.
     */
    private String title;
    private String content;
    private String picUrl;
    private String Url;



    public InvitationDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_invitation, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setAnimations(R.style.DialogAnimBottom);
        setGravity(Gravity.BOTTOM);
        initView();
        initListener();
    }

    private void initView() {

    }

    private void initListener() {
        btn_weixin.setOnClickListener(clickListener);
        btn_friends.setOnClickListener(clickListener);
        btn_cancel.setOnClickListener(clickListener);
        btn_system.setOnClickListener(clickListener);
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_weixin:
                    // The SDK is initialised on each tap before the platform is looked up, so this
                    // path needs no setup elsewhere in the dialog.
                    ShareSDK.initSDK(mActivity);
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);//非常重要：一定要设置分享属性
                    sp.setTitle(title);  //分享标题
                    sp.setText(content);   //分享文本
                    sp.setImageUrl(picUrl);//网络图片rul
                    sp.setUrl(Url);   //网友点进链接后，可以看到分享的详情
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    // The share's outcome is reported only through toasts from this listener; the
                    // dialog is dismissed right after share() is called, without waiting for it.
                    wechat.setPlatformActionListener(new PlatformActionListener() {
                        @Override
                        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                            PrintUtil.toastMakeText("分享成功");
                        }

                        @Override
                        public void onError(Platform platform, int i, Throwable throwable) {
                            PrintUtil.toastMakeText("分享失败");
                        }

                        @Override
                        public void onCancel(Platform platform, int i) {
                            PrintUtil.toastMakeText("分享取消");
                        }
                    });
                    wechat.share(sp);   //执行图文分享
                    dismiss();
                    break;

                case R.id.btn_system:
                    Intent intentSysten = new Intent();
                    intentSysten.setClass(mActivity, SystemFriendActivity.class);
                    // Only companionId is passed here, unlike the friends branch, which also adds
                    // invitation.
                    intentSysten.putExtra("companionId", companionId);
                    mActivity.startActivity(intentSysten);
                    dismiss();
                    break;

                case R.id.btn_friends:
                    Intent intent = new Intent();
                    intent.setClass(mActivity, InvitationFriendsListActivity.class);
                    intent.putExtra("companionId", companionId);
                    intent.putExtra("invitation", invitation);
                    mActivity.startActivity(intent);
                    dismiss();
                    break;
                case R.id.btn_cancel:
                    dismiss();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Only shows the button; nothing in this class hides it again.
     */
    public void systemShow() {
        btn_system.setVisibility(View.VISIBLE);

    }


    /**
     * Must run before the system or friends button is tapped, since the values are copied into the
     * intent at click time.
     */
    public void CompanionId(String companionId, String invitation) {
        this.companionId = companionId;
        this.invitation = invitation;
    }

    /**
     * Must run before a WeChat tap; the values go straight into ShareParams, including the link
     * the recipient opens.
     */
    public void shareParams(String title,String content,String picUrl,String Url){
        this.title = title;
        this.content = content;
        this.picUrl = picUrl;
        this.Url = Url;

    }


}
