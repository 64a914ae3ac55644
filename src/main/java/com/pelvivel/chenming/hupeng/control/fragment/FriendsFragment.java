/*
 * Shows a swipeable friend list with pull-to-refresh, a header row for new friend requests and a
 * swipe-to-delete action. onCreateView runs initView, initData and initListener in that order;
 * initView has to run first because it creates userList and the dialogs that the callbacks and the
 * adapter use. initData fetches friends through UserBo.friends and refills the shared userList,
 * which the adapter reads directly, then updates the empty view and the header badge. Tapping the
 * header opens the new-friends screen and tapping a row opens that user's info; any screen
 * returning RESULT_OK triggers a reload. A swiped delete is confirmed in CancelDialog before
 * UserBo.delFriends is called, and the row is removed only on success.
 */
package com.pelvivel.chenming.hupeng.control.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvivel.chenming.hupeng.BaseFragment;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.friends.NewFriendActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Friends;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class FriendsFragment extends BaseFragment {

    @FindViewById(id = R.id.listView)
    private SwipeMenuListView listView;
    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;

    private User user;
    private WaitDialog waitDialog;
    /**
     * Shared between the adapter, the click handlers and the network callbacks; the adapter shows
     * exactly this list, so it must be changed together with notifyDataSetChanged.
     */
    private ArrayList<UserList> userList;
    private CancelDialog cancelDialog;
    private Friends friends;

    @FindViewById(id = R.id.view_null)
    private View view_null;


    private SwipeMenuItem deleteItem;


    /**
     * Badge in the list header showing how many friend requests are pending; set in initData.
     */
    private TextView tv_newNum;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_friends, container);
        initView();
        initData();
        initListener();
        return view;
    }

    private void initView() {
        user = UserCache.getUser();
        waitDialog = new WaitDialog(mActivity);
        userList = new ArrayList<UserList>();
        cancelDialog = new CancelDialog(mActivity);
        // The header takes adapter position 0, so every friend row is shifted by one in click
        // positions; see itemClickListener.
        listView.addHeaderView(addListHeaderView());
        listView.setAdapter(adapter);
        AddListItem();
        // Keeps a horizontal swipe, used to reveal the delete menu, from being treated as a
        // pull-to-refresh.
        pullToRefreshLayout.disableWhenHorizontalMove(true);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                // refreshComplete runs right after the request is sent, so the refresh indicator
                // closes before the data arrives; the list itself updates later, when the callback
                // fires.
                frame.refreshComplete();
            }
        });
    }

    private View addListHeaderView() {
        View headerView = mInflater.inflate(R.layout.layout_new_friends, null);
        tv_newNum = headerView.findViewById(R.id.tv_newNum);
        return headerView;
    }


    /**
     * Reloads the whole list; called at start-up, on pull-to-refresh and after a screen returns
     * RESULT_OK, so each call has to replace the data rather than append to it.
     */
    private void initData() {
        //好友列表
        UserBo.friends("", "friends", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    friends = new Friends();
                    // Clearing before addAll keeps repeated refreshes from duplicating rows.
                    userList.clear();
                    friends = result.getObj(Friends.class);
                    if (friends.getUserList() != null) {
                        userList.addAll(friends.getUserList());
                        adapter.notifyDataSetChanged();
                        // An empty list from the server shows view_null, and a null list does the
                        // same below.
                        if (userList.size() == 0) {
                            view_null.setVisibility(View.VISIBLE);
                        } else {
                            view_null.setVisibility(View.GONE);
                        }
                    } else {
                        view_null.setVisibility(View.VISIBLE);
                    }
                    // A null count leaves the badge unchanged; "0" hides it; any other string is
                    // shown as is, so "3" displays 3.
                    if (friends.getNewFriendsMessage() != null) {
                        if (!friends.getNewFriendsMessage().equals("0")) {
                            tv_newNum.setText(friends.getNewFriendsMessage());
                            tv_newNum.setVisibility(View.VISIBLE);
                        } else {
                            tv_newNum.setVisibility(View.GONE);
                        }
                    }

                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    private void initListener() {
        listView.setOnItemClickListener(itemClickListener);
    }

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the UserList entry; callers index userList themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is passed in, and the
            // ViewHolder caches its child lookups in the view tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_friends, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The query string asks the image server for a 175 by 175 fill crop at quality 90,
            // which the view then displays at Window.toPx(31).
            GeekBitmap.display(holder.img_userAvg, Window.toPx(31), userList.get(position).getAvatarUrl() +
                    "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            holder.tv_nickName.setText(userList.get(position).getNickName());

            return convertView;
        }

        class ViewHolder {
            ImageView img_userAvg;
            TextView tv_nickName;

            public ViewHolder(View view) {
                img_userAvg = view.findViewById(R.id.img_userAvg);
                tv_nickName = view.findViewById(R.id.tv_nickName);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the header, so friend rows map to userList index position - 1; tapping
            // position 3 opens the user at userList.get(2). The request codes differ, but
            // onActivityResult does not check them.
            if (position == 0) {
                //新的朋友
                Intent intent = new Intent();
                intent.setClass(mActivity, NewFriendActivity.class);
                startActivityForResult(intent, 1);
            } else {
                Intent intent = new Intent();
                intent.setClass(mActivity, UserInfoActivity.class);
                intent.putExtra("userId", userList.get(position - 1).getId());
                startActivityForResult(intent, 2);
            }
        }
    };


    /**
     * Builds a single red "删除" item for each swipe menu and keeps the most recently built one in
     * deleteItem, whose title the click handler checks.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {

            deleteItem = new SwipeMenuItem(mActivity);
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
            deleteItem.setWidth(Window.toPx(63));
            deleteItem.setTitleSize(16);
            deleteItem.setTitle("删除");
            deleteItem.setTitleColor(Color.WHITE);
            menu.addMenuItem(deleteItem);
        }

    };


    /**
     * Hooks the delete menu to the list; index 0 is the only item the creator adds, so only case 0
     * is handled.
     */
    private void AddListItem() {
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        if (deleteItem.getTitle().toString().equals("删除")) {
                            cancelDialog.initData("friends_delete", null);
                            cancelDialog.show();
                            // The yes button's listener is replaced on every swipe, so confirming
                            // acts on the position that was swiped last.
                            cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                    // The friend's id is read from userList at the moment of
                                    // confirmation and passed with the "deleted" action.
                                    Remove("deleted", userList.get(position).getId(), position);
                                }
                            });
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onMenuItem(int position, SwipeMenu menu) {
            }
        });
    }

    /**
     * Shows the wait dialog for the length of the request and dismisses it in the callback whether
     * or not the request succeeded.
     */
    private void Remove(final String action, String id,final int position) {
        // The row is kept by reference, so a later delete or reload cannot shift it.
        final UserList row = userList.get(position);
        waitDialog.show();
        UserBo.delFriends(id, action, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("已删除");
                    // Removes by object identity rather than by index, so if a reload has already
                    // replaced the list this has no effect.
                    userList.remove(row);
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started from here that returns RESULT_OK reloads the list, whatever its
        // request code, for example after a friend request is accepted.
        if (resultCode == mActivity.RESULT_OK) {
            initData();
        }

    }
}
