/*
 * Fills a ViewPager with one page per project entry in listData. instantiateItem inflates the
 * page, shows the project and route pictures at once, and hands the lower views to a fresh
 * HomePageAdapter built for that position. That instance requests the project detail and, on
 * success, fills the route-introduction list, two pictures and a companion list. The three inner
 * BaseAdapters read that instance's data, companionForm and userList fields, so the lists of
 * different pages never mix.
 */
package com.pelvivel.chenming.hupeng.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.ServiceActivity;
import com.pelvivel.chenming.hupeng.entity.CompanionForm;
import com.pelvivel.chenming.hupeng.entity.Detail;
import com.pelvivel.chenming.hupeng.entity.Project;
import com.pelvivel.chenming.hupeng.entity.ProjiectList;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.view.NoScrollGridView;
import com.pelvivel.chenming.hupeng.view.NoScrollListView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.Window;

import java.util.ArrayList;

public class HomePageAdapter extends PagerAdapter {
    private Context context;
    public LayoutInflater mInflater;
    private ArrayList<ProjiectList> listData;
    /**
     * Users shown in the grid of every companion row. They come only from the first companion form
     * and are cut to five entries.
     */
    private ArrayList<UserList> userList = new ArrayList<>();
    /**
     * Companion forms from the detail reply, one listView row each; a new page instance starts
     * with this list empty and fills it by appending.
     */
    private ArrayList<CompanionForm> companionForm = new ArrayList<>();
    private Project project;
    private NoScrollListView listView;//体验项目

    private NoScrollListView listview_intro;//游玩攻略
    /**
     * Image URLs taken from the route introduction, one intro row each; addBottomView replaces
     * this list rather than appending to it.
     */
    private ArrayList<String> data = new ArrayList<>();
    private ImageView img_top;//分隔图片
    private ImageView img_location;//地图图片

    /**
     * Index into listData of the project this instance requests; each per-page instance gets the
     * position of its own page.
     */
    private int pagePosition = 0;

    /**
     * Keeps the caller's list itself, so the outer adapter and every per-page instance read the
     * same listData.
     */
    public HomePageAdapter(Context context, ArrayList<ProjiectList> list, int pagePosition) {
        super();
        this.context = context;
        listData = list;
        this.pagePosition = pagePosition;
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {

        // Reads the size on each call, so after listData changes the caller must call
        // notifyDataSetChanged, as PagerAdapter requires.
        return listData.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated view as the page key, so a view matches only itself
        // by identity.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Each page keeps its detail, lists and lower views in an instance of its own, so a reply
        // fills the page that asked for it and a re-created page starts empty.
        HomePageAdapter page = new HomePageAdapter(context, listData, position);
        page.getDetail(position);

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_main, null, false);
        ImageView img_bg = view.findViewById(R.id.img_bg);
        ImageView handle = view.findViewById(R.id.handle);
        // addBottomView reads these four fields of the page instance, so they must be set before
        // the detail reply is handled.
        page.img_top = view.findViewById(R.id.img_top);
        page.listview_intro = view.findViewById(R.id.listView_intro);
        page.img_location = view.findViewById(R.id.img_location);
        page.listView = view.findViewById(R.id.listView);
        TextView tv_rule = view.findViewById(R.id.tv_rule);

        // These two pictures come straight from the list entry without a request, so they show
        // even when the detail call fails.
        GeekBitmap.display(img_bg, listData.get(position).getProjectPicture());
        GeekBitmap.display(handle, listData.get(position).getRoutePicture());

        tv_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent service = new Intent();
                service.setClass(context, ServiceActivity.class);
                context.startActivity(service);
            }
        });
        // PagerAdapter expects instantiateItem to add the view to the container before returning
        // its key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Only the view is removed. A page built again later gets a new instance that sends its
        // detail request again.
        container.removeView((View) object);

    }

    /**
     * Requests the detail for listData[pagePosition] and passes position on to addBottomView. On a
     * failed result the error is printed, and the lower part of the page stays empty.
     */
    private void getDetail(final int position) {
        UserBo.detail(listData.get(pagePosition).getProjectId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Detail detail = result.getObj(Detail.class);
                    project = new Project();
                    project = detail.getProject();
                    // Without companion forms both lists stay empty, but addBottomView still runs,
                    // so the route introduction and pictures still appear.
                    if (detail.getCompanionForm() != null) {//判断companionForm是否为空，空指针
                        companionForm.addAll(detail.getCompanionForm());
                        if (companionForm.size() != 0) {
                            // Only the first form's users are read; users of later forms never
                            // reach the grid.
                            if (companionForm.get(0).getUserList() != null) {
                                userList.addAll(companionForm.get(0).getUserList());
                            }
                        }

                        if (userList == null) {
                            return;
                        }
                        Log.i("----", JSONUtil.toString(userList));

                        // Removing at index 5 until the list is that short keeps the first five
                        // users. With 7 users, indices 5 and 6 go in two passes; with exactly 5,
                        // the loop never runs.
                        if (userList.size() > 4){
                            for (int i = 5;i < userList.size();){
                                userList.remove(i);
                            }
                        }
                    }
                    // Runs after every successful reply and needs project and its route
                    // introduction to be non-null.
                    addBottomView(position);
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Turns the route introduction into image rows, sets the intro and companion adapters on the
     * views stored in instantiateItem, and shows the identifying and location pictures.
     */
    private void addBottomView(int position) {
        // String.split drops trailing empty pieces, so "a.jpg;b.jpg;" gives two rows, while
        // ";a.jpg" keeps a leading empty row.
        String[] content = project.getRouteIntroduce().split(";");
        data = new ArrayList<String>();
        for (int i = 0; i < content.length; i++) {
            data.add(content[i]);
        }

        // introAdapter reads the data field on every call, so it picks up the newly built list.
        introAdapter.notifyDataSetChanged();
        listview_intro.setAdapter(introAdapter);


        GeekBitmap.display(img_top, project.getProjectIdentifying());
        GeekBitmap.display(img_location, project.getLocationPicture());


        // The adapter is set only after companionForm is filled, so the list draws every form from
        // the reply.
        listView.setAdapter(listViewAdapter);
    }

    /**
     * One image row per URL in data; getItem and getItemId return the position, not the URL.
     */
    private BaseAdapter introAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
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
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_intro, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GeekBitmap.display(viewHolder.img_intro, data.get(position));
            return convertView;
        }

        class ViewHolder {
            ImageView img_intro;

            public ViewHolder(View view) {
                img_intro = view.findViewById(R.id.img_intro);
            }
        }
    };

    /**
     * One row per companion form, showing its number, the sponsor's nickname and the sponsor's
     * avatar.
     */
    private BaseAdapter listViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return companionForm.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_maindetail, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every row gets the same gridViewAdapter, so each row's grid shows the same userList:
            // the first form's users.
            viewHolder.gridView.setAdapter(gridViewAdapter);
            viewHolder.tv_num.setText(companionForm.get(position).getNumber());
            viewHolder.tv_sponsor.setText(companionForm.get(position).getUserNickName());
            GeekBitmap.display(viewHolder.img_sponsor, companionForm.get(position).getUserAvatarUrl());
            return convertView;
        }

        class ViewHolder {
            TextView tv_num, tv_sponsor;
            ImageView img_sponsor;
            NoScrollGridView gridView;

            public ViewHolder(View view) {
                tv_num = view.findViewById(R.id.tv_num);
                tv_sponsor = view.findViewById(R.id.tv_sponsor);
                img_sponsor = view.findViewById(R.id.img_sponsor);
                gridView = view.findViewById(R.id.gridView);

            }
        }
    };

    /**
     * One avatar per entry of userList, which holds at most five users after getDetail trims it.
     */
    private BaseAdapter gridViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return userList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_compain, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Appends an image-processing query that fills 175 by 175 at quality 90. The avatar
            // URL must carry no query of its own, because a "?" is added here.
            GeekBitmap.display(viewHolder.img_compain, Window.toPx(35.0F),userList.get(position).getAvatarUrl()
                    + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            return convertView;
        }

        class ViewHolder {
            ImageView img_compain;

            public ViewHolder(View view) {
                img_compain = view.findViewById(R.id.img_compain);
            }
        }
    };
}
