/*
 * Shows a sponsor avatar and name above up to five member avatars. onCreateView inflates the
 * layout into this view and caches its image and text views. initView loads each avatar through
 * GeekBitmap with a thumbnail query appended to its URL, then calls Visibility so that only slots
 * holding a member are shown. The sponsor image gets size 47 and member images get 33, each passed
 * through Window.toPx. Members after the fifth are not displayed.
 */
package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.Window;

import java.util.List;

public class SixImageView extends LinearLayout {

    // 头像缩略图参数
    private static final String THUMB_SMALL = "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90";

    private TextView tv_sponsor;
    public ImageView img_sponsor;
    /**
     * img_item1 to img_item5 show members in list order, with item n showing list entry n - 1.
     */
    private ImageView img_item0, img_item1, img_item2, img_item3, img_item4, img_item5;

    public SixImageView(Context context) {
        super(context);
        onCreateView(context);
    }

    public SixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreateView(context);
    }

    public SixImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        onCreateView(context);
    }

    private void onCreateView(Context context) {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_six_imageview, this);

        tv_sponsor = findViewById(R.id.tv_sponsor);
        img_sponsor = findViewById(R.id.img_sponsor);

        img_item0 = findViewById(R.id.img_item0);
        img_item1 = findViewById(R.id.img_item1);
        img_item2 = findViewById(R.id.img_item2);
        img_item3 = findViewById(R.id.img_item3);
        img_item4 = findViewById(R.id.img_item4);
        img_item5 = findViewById(R.id.img_item5);

    }

    /**
     * 显示发起人及最多5个用户头像
     */
    public void initView(String sponorAvgUrl, String nickName, String Autitude, List<UserList> userList) {
        // The query is concatenated directly, so a null URL becomes the text null followed by the
        // query.
        GeekBitmap.display(img_sponsor, Window.toPx(47), sponorAvgUrl + THUMB_SMALL);
        tv_sponsor.setText(nickName);

        // A null list hides all five member slots while the sponsor is still shown.
        if (userList == null) {//用户数据为空
            Visibility(0);
        } else if (userList.size() < 6) {//数据小于六条
            // Each case fills slots 1 to n from entries 0 to n - 1, then shows exactly those n;
            // e.g. three members fill item1 to item3 and hide item4 and item5.
            switch (userList.size()) {
                case 1:
                    GeekBitmap.display(img_item1, Window.toPx(33), userList.get(0).getAvatarUrl() + THUMB_SMALL);
                    Visibility(1);
                    break;
                case 2:
                    GeekBitmap.display(img_item1, Window.toPx(33), userList.get(0).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item2, Window.toPx(33), userList.get(1).getAvatarUrl() + THUMB_SMALL);
                    Visibility(2);
                    break;
                case 3:
                    GeekBitmap.display(img_item1, Window.toPx(33), userList.get(0).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item2, Window.toPx(33), userList.get(1).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item3, Window.toPx(33), userList.get(2).getAvatarUrl() + THUMB_SMALL);
                    Visibility(3);
                    break;
                case 4:
                    GeekBitmap.display(img_item1, Window.toPx(33), userList.get(0).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item2, Window.toPx(33), userList.get(1).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item3, Window.toPx(33), userList.get(2).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item4, Window.toPx(33), userList.get(3).getAvatarUrl() + THUMB_SMALL);
                    Visibility(4);
                    break;
                case 5:
                    GeekBitmap.display(img_item1, Window.toPx(33), userList.get(0).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item2, Window.toPx(33), userList.get(1).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item3, Window.toPx(33), userList.get(2).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item4, Window.toPx(33), userList.get(3).getAvatarUrl() + THUMB_SMALL);
                    GeekBitmap.display(img_item5, Window.toPx(33), userList.get(4).getAvatarUrl() + THUMB_SMALL);
                    Visibility(5);
                    break;
            }
        } else {//大于或者等于6条
            // With six or more members only entries 0 to 4 are drawn; the sponsor image and name
            // are set again with the same values.
            GeekBitmap.display(img_sponsor, Window.toPx(47), sponorAvgUrl + THUMB_SMALL);
            tv_sponsor.setText(nickName);
            GeekBitmap.display(img_item1, Window.toPx(33), userList.get(0).getAvatarUrl() + THUMB_SMALL);
            GeekBitmap.display(img_item2, Window.toPx(33), userList.get(1).getAvatarUrl() + THUMB_SMALL);
            GeekBitmap.display(img_item3, Window.toPx(33), userList.get(2).getAvatarUrl() + THUMB_SMALL);
            GeekBitmap.display(img_item4, Window.toPx(33), userList.get(3).getAvatarUrl() + THUMB_SMALL);
            GeekBitmap.display(img_item5, Window.toPx(33), userList.get(4).getAvatarUrl() + THUMB_SMALL);
            Visibility(5);
        }

    }

    /**
     * Shows the first count member slots and hides the others. Values outside 0 to 5 change nothing.
     */
    private void Visibility(int count) {
        // Each case sets all five slots, so the result does not depend on what an earlier call
        // left visible.
        switch (count) {
            case 0:
                // GONE rather than INVISIBLE, so hidden slots give up their space in the layout.
                img_item1.setVisibility(GONE);
                img_item2.setVisibility(GONE);
                img_item3.setVisibility(GONE);
                img_item4.setVisibility(GONE);
                img_item5.setVisibility(GONE);
                break;
            case 1:
                img_item1.setVisibility(VISIBLE);
                img_item2.setVisibility(GONE);
                img_item3.setVisibility(GONE);
                img_item4.setVisibility(GONE);
                img_item5.setVisibility(GONE);
                break;
            case 2:
                img_item1.setVisibility(VISIBLE);
                img_item2.setVisibility(VISIBLE);
                img_item3.setVisibility(GONE);
                img_item4.setVisibility(GONE);
                img_item5.setVisibility(GONE);
                break;
            case 3:
                img_item1.setVisibility(VISIBLE);
                img_item2.setVisibility(VISIBLE);
                img_item3.setVisibility(VISIBLE);
                img_item4.setVisibility(GONE);
                img_item5.setVisibility(GONE);
                break;
            case 4:
                img_item1.setVisibility(VISIBLE);
                img_item2.setVisibility(VISIBLE);
                img_item3.setVisibility(VISIBLE);
                img_item4.setVisibility(VISIBLE);
                img_item5.setVisibility(GONE);
                break;

            case 5:
                img_item1.setVisibility(VISIBLE);
                img_item2.setVisibility(VISIBLE);
                img_item3.setVisibility(VISIBLE);
                img_item4.setVisibility(VISIBLE);
                img_item5.setVisibility(VISIBLE);
                break;
        }

    }

}
