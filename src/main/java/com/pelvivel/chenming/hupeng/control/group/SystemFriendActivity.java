/*
 * Lists the friends the server recommends for one companion group, whose id arrives in the intent
 * as companionId, and lets the user invite each one. The first page loads on create behind a wait
 * dialog and replaces the list. Later pages are appended when the list asks to load more, with
 * pageNum tracking the next page. The list's to-next callback marks the friend at that index as
 * read. A guide overlay appears after the first successful load and is then switched off in
 * BooleanCache.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.SystemFriend;
import com.pelvivel.chenming.hupeng.view.OneListView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统推荐好友
 */
public class SystemFriendActivity extends BaseActivity {
    @FindViewById(id = R.id.listView)
    private OneListView listView;
    @FindViewById(id = R.id.guide_layout)
    private View guideLayout;
    @FindViewById(id = R.id.nodata_layout)
    private LinearLayout nodataLayout;

    /**
     * Backing list for the adapter; the first load replaces it and later pages append to it, and a
     * null parse result is swapped for an empty list.
     */
    private List<SystemFriend> systemFriendList;
    private WaitDialog waitDialog;
    private String companionId;
    /**
     * Next page to request: 0 for the first load, then incremented after each successful response,
     * so page n is only requested after page n-1 succeeded.
     */
    private int pageNum = 0;
    /**
     * Read once on create; it stays true until a successful first load stores false under
     * "guideRemind".
     */
    private boolean guideFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_friend);

        initBar();

        waitDialog = new WaitDialog(mActivity);
        systemFriendList = new ArrayList<>();

        companionId = getIntent().getStringExtra("companionId");
        bar_title.setText("系统推荐好友");
        bar_left.setOnClickListener(onclickListener);

        guideFirst = BooleanCache.is("guideRemind", true);

        guideLayout.setOnClickListener(onclickListener);

        // The adapter and callbacks are set before the first request, so the list starts empty and
        // fills when the response arrives.
        listView.setItemHeight(Window.toPx(300));
        listView.setLoadMoreListener(loadMoreCallBack);
        listView.setToNextListener(toNextCallBack);
        listView.setAdapter(listViewAdapter);
        getSystemFriendList();
    }

    private void getSystemFriendList() {
        waitDialog.show();
        // This first load always requests page 0, whatever pageNum holds.
        UserBo.systemRecommended(0, companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // The cache flag is turned off right after the overlay is shown, so later
                    // instances of this screen skip it.
                    if (guideFirst) {
                        guideLayout.setVisibility(View.VISIBLE);
                        BooleanCache.put("guideRemind", false);
                    } else
                        guideLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    pageNum++;
                    // The friends sit under the "data" key of the response's data map; a null
                    // parse result becomes an empty list so getCount can still read its size.
                    systemFriendList = JSONUtil.getListObj(JSONUtil.getMapStr(result.getData()).get("data"), SystemFriend.class);

                    if (systemFriendList == null) {
                        systemFriendList = new ArrayList<>();
                        nodataLayout.setVisibility(View.VISIBLE);
                    } else if (systemFriendList.size() == 0)
                        nodataLayout.setVisibility(View.VISIBLE);
                    else
                        nodataLayout.setVisibility(View.GONE);

                    listViewAdapter.notifyDataSetChanged();

                } else {
                    // Retcode "20003" on the first page shows the no-data view and turns off
                    // loading more; other failures only print the error.
                    if (result.getRetCode().equals("20003")) {
                        nodataLayout.setVisibility(View.VISIBLE);
                        listView.setCanLoadMore(false);
                    }
                    result.printErrorMsg();
                }
            }
        });
    }

    private View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bar_left) {
                finish();
            } else if (v.getId() == R.id.guide_layout) {
                guideLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Loads the page at pageNum and appends it; the footer view passed in by the list is hidden
     * when the response arrives, whatever the outcome.
     */
    private void moreSystemFriendList(final View footView) {
        UserBo.systemRecommended(pageNum, companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    listView.setloadMoreState(1);
                    pageNum++;
                    List<SystemFriend> more = JSONUtil.getListObj(JSONUtil.getMapStr(result.getData()).get("data"), SystemFriend.class);
                    if (more != null)
                        systemFriendList.addAll(more);
                    listViewAdapter.notifyDataSetChanged();

                } else {
                    // Retcode "20003" stops further loading; other failures set load state 3
                    // instead of 1.
                    if (result.getRetCode().equals("20003")) {
                        listView.setloadMoreState(1);
                        listView.setCanLoadMore(false);
                    }else
                        listView.setloadMoreState(3);
                    result.printErrorMsg();
                }
                footView.setVisibility(View.GONE);
            }
        });
    }

    private BaseAdapter listViewAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return systemFriendList.size();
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
                convertView = mInflater.inflate(R.layout.item_system_friend, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // Each row binds one friend; the invitation view's tag carries the friend id that the
            // click listener reads.
            SystemFriend systemFriend = systemFriendList.get(position);
            
            viewHolder.nicknameTv.setText(systemFriend.getNickName());
            viewHolder.invitationTv.setTag(systemFriend.getId());

            // The query suffix asks the image service for a 175 by 175 filled crop at quality 90;
            // the large photo uses 750 by 600 and falls back to the avatar when the photo wall is
            // empty.
            GeekBitmap.display(viewHolder.headIv, Window.toPx(21), systemFriend.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            if (!TextUtils.isEmpty(systemFriend.getPhotoWall()))
                GeekBitmap.display(viewHolder.photoIv, systemFriend.getPhotoWall() + "?x-oss-process=image/resize,m_fill,w_750,h_600,limit_0/auto-orient,0/quality,q_90");
            else
                GeekBitmap.display(viewHolder.photoIv, systemFriend.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_750,h_600,limit_0/auto-orient,0/quality,q_90");
            // Any sex value other than "male" shows the girl icon.
            if (systemFriend.getSex().equals("male"))
                viewHolder.sexIv.setBackgroundResource(R.mipmap.ic_boy);
            else
                viewHolder.sexIv.setBackgroundResource(R.mipmap.ic_girl);

            return convertView;
        }

        class ViewHolder {
            TextView nicknameTv;
            TextView invitationTv;
            ImageView photoIv;
            ImageView headIv;
            ImageView sexIv;

            /**
             * The invitation listener is attached once per created row; reused rows keep it, and
             * only their tag changes.
             */
            public ViewHolder(View convertView) {
                nicknameTv = convertView.findViewById(R.id.nickname);
                invitationTv = convertView.findViewById(R.id.invitation);
                photoIv = convertView.findViewById(R.id.photo);
                headIv = convertView.findViewById(R.id.head);
                sexIv = convertView.findViewById(R.id.sex);
                invitationTv.setOnClickListener(onClickListener);
            }
        }

        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in getView holds the friend id, so a recycled row invites whichever
                // friend it currently shows.
                applyJoin(v.getTag().toString());
            }
        };
    };

    /**
     * Sends an invitation from companionId to userId using the "publishinvitation" type.
     */
    private void applyJoin(String userId) {
        waitDialog.show();
        UserBo.applyJoin("publishinvitation", companionId, userId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("邀请成功");
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private OneListView.LoadMoreCallBack loadMoreCallBack = new OneListView.LoadMoreCallBack() {
        @Override
        public void loadMore(View footerView) {
            moreSystemFriendList(footerView);
        }
    };

    /**
     * Indexes past the loaded friends are ignored, and the mark-read request passes no callback,
     * so its result is not handled.
     */
    private OneListView.ToNextCallBack toNextCallBack = new OneListView.ToNextCallBack() {
        @Override
        public void toNext(int index) {
            if (index < systemFriendList.size()) {
                UserBo.markRead(systemFriendList.get(index).getId(), companionId, null);
            }
        }
    };
}
