/*
 * Shows FUNTime entries as swipeable ViewPager pages, one inflated card per entry with its first
 * photo, a "1/N" photo count, the poster's avatar, name and date, and an optional remark. The
 * pager builds and attaches pages through instantiateItem and detaches them in destroyItem, and
 * each page view itself serves as its key. notifyDataSetChanged and getItemPosition share
 * mChildCount so that a data change rebuilds the live pages.
 */
package com.pelvivel.chenming.hupeng.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.control.PhotoPreviewActivity;
import com.pelvivel.chenming.hupeng.entity.FUNTime;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;

import java.util.ArrayList;

public class FUNAdapter extends PagerAdapter {
    private ArrayList<FUNTime> list;
    private Context context;

    public FUNAdapter(Context context, ArrayList<FUNTime> list) {
        this.context = context;
        this.list = list;
    }

    private int mChildCount = 0;

    @Override
    public void notifyDataSetChanged() {
        // Set before the super call, since the pager asks getItemPosition about each live page
        // during that call.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Each call spends one count and reports the page as gone, so the pager destroys it and
        // calls instantiateItem again; with 3 entries, the first 3 calls after a change return
        // POSITION_NONE.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_viewpager_funtime, null);

        ImageView img_fun = view.findViewById(R.id.img_fun);
        ImageView img_userAvg = view.findViewById(R.id.img_userAvg);
        TextView tv_pager = view.findViewById(R.id.tv_pager);
        TextView tv_remark = view.findViewById(R.id.tv_remark);
        TextView tv_userName = view.findViewById(R.id.tv_userName);
        TextView tv_createTime = view.findViewById(R.id.tv_createTime);

        // photoWall is a ";"-separated list; for "a.jpg;b.jpg", photo[0] is "a.jpg" and the label
        // below reads "1/2".
        String[] photo = list.get(position).getPhotoWall().split(";");

        GeekBitmap.display(img_fun, photo[0] + "?x-oss-process=image/resize,m_fill,w_620,h_340,limit_0/auto-orient,0/quality,q_90");
        tv_pager.setText("1/"+list.get(position).getPhotoWall().split(";").length);
        GeekBitmap.display(img_userAvg, Window.toPx(47.0F), list.get(position).getUserAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
        tv_userName.setText(list.get(position).getUserNicKName());
        // createTime must parse as a long, or Long.valueOf throws NumberFormatException while the
        // page is built.
        tv_createTime.setText(TimeUtil.getDateToStringDotted(Long.valueOf(list.get(position).getCreateTime())));
        // An empty or null remark leaves the layout's own text in place.
        if (!TextUtils.isEmpty(list.get(position).getRemark())){
            tv_remark.setText(list.get(position).getRemark());
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PhotoPreviewActivity.class);
                intent.putExtra("photoWall", list.get(position).getPhotoWall());
                // The preview always opens at the first photo, passed as the string "0".
                intent.putExtra("position","0");
                context.startActivity(intent);
            }
        });

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
