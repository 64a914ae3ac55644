/*
 * Centred dialog that lists four share targets in a grid; tapping one sends the current title,
 * text, image and link through ShareSDK to that platform and closes the dialog. The text comes
 * from shareParams, called by the owner beforehand, or, if title is still empty at tap time, from
 * UserBo.shareMessage for the id set through setId. The grid position alone links the icon and
 * name arrays to the branches in Share, and all platforms report back through one toast-showing
 * listener.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.entity.ShareMessage;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.HashMap;

public class ShareDialog extends GeekDialog {
    @FindViewById(id = R.id.gridView)
    public GridView gridView;

    /**
     * icon and name are read by the same index and must keep the order Weibo, QQ, Moments, WeChat
     * that Share uses; getCount uses icon.length, so name must be at least as long.
     */
    private int[] icon = {R.mipmap.ic_xina, R.mipmap.ic_qq, R.mipmap.ic_moment, R.mipmap.ic_wechat2};
    private String[] name = {"新浪微博", "QQ好友", "朋友圈", "微信好友"};
    /**
     * title, content and picUrl are set by shareParams or by a successful fetch, while Url is set
     * only by shareParams, so it stays null for a fetched share unless shareParams ran first.
     */
    private String title, content, picUrl, Url;
    private WaitDialog waitDialog;
    private ShareMessage shareMessage;
    /**
     * Read only when a tap finds title empty and a fetch runs, so setId must happen before that
     * tap.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ShareDialog(GeekActivity activity) {
        super(activity);
        // setContentView runs before initView and intiClick because both of those use gridView
        // from this layout.
        setContentView(R.layout.dialog_share, Window.toPx(270), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setGravity(Gravity.CENTER);
        ShareSDK.initSDK(mActivity, "YOUR_SHARESDK_APP_KEY");
        initView();
        intiClick();
    }

    /**
     * Shows the wait dialog and fetches share text for id; on success with a non-null ShareMessage
     * it copies theme, other theme and share picture into title, content and picUrl, then shares
     * the tapped item. A failed result only prints its error, and a null ShareMessage shares
     * nothing and leaves the grid open.
     */
    private void initData(final int item) {
        waitDialog.show();
        UserBo.shareMessage(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    shareMessage = result.getObj(ShareMessage.class);
                    if (shareMessage != null) {
                        title = shareMessage.getTheme();
                        content = shareMessage.getOtherTheme();
                        picUrl = shareMessage.getShare();
                        Share(item);
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
        gridView.setAdapter(adapter);
    }

    private void intiClick() {
        gridView.setOnItemClickListener(itemClickListener);
    }


    /**
     * Field initializers run before the constructor body, so adapter and itemClickListener already
     * exist when initView and intiClick attach them.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return icon.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated once and its ViewHolder kept as the tag, so a recycled row only
            // rebinds icon and name.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_grid_share, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.img_icon.setImageResource(icon[position]);
            viewHolder.tv_name.setText(name[position]);
            return convertView;
        }

        class ViewHolder {
            ImageView img_icon;
            TextView tv_name;

            public ViewHolder(View convertView) {
                img_icon = convertView.findViewById(R.id.img_icon);
                tv_name = convertView.findViewById(R.id.tv_name);
            }

        }
    };


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A null or empty title triggers a fetch; once a fetch or shareParams has set a
            // non-empty title, later taps share at once without a new request.
            if (TextUtils.isEmpty(title)) {
                initData(position);
            } else {
                Share(position);
            }
        }
    };

    public void shareParams(String title, String content, String picUrl, String Url) {
        this.title = title;
        this.content = content;
        this.picUrl = picUrl;
        this.Url = Url;
    }

    /**
     * Positions 0 to 3 map to Weibo, QQ, WeChat Moments and WeChat; any other position shares
     * nothing and leaves the dialog open. Weibo gets only title and image, QQ also takes content
     * and Url as title link, and both WeChat targets send a web page share with Url.
     */
    private void Share(int position) {
        if (position == 0) {
            SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
            sp.setText(title);
            sp.setImageUrl(picUrl);
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.setPlatformActionListener(actionListener);
            weibo.share(sp);
            dismiss();
        } else if (position == 1) {
            QQ.ShareParams sp = new QQ.ShareParams();
            sp.setImageUrl(picUrl);
            sp.setTitleUrl(Url);
            sp.setTitle(title);
            sp.setText(content);
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.setPlatformActionListener(actionListener);
            qq.share(sp);
            dismiss();
        } else if (position == 2) {
            WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            sp.setText(content);
            sp.setImageUrl(picUrl);
            sp.setUrl(Url);
            Platform wechatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatMoments.setPlatformActionListener(actionListener);
            wechatMoments.share(sp);
            dismiss();
        } else if (position == 3) {
            Wechat.ShareParams sp = new Wechat.ShareParams();
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle(title);
            sp.setText(content);
            sp.setImageUrl(picUrl);
            sp.setUrl(Url);
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(actionListener);
            wechat.share(sp);
            dismiss();
        }
    }

    /**
     * One listener for all four platforms; each callback only shows a toast for success, failure
     * or cancel and changes no state.
     */
    private PlatformActionListener actionListener = new PlatformActionListener() {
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
    };

}
