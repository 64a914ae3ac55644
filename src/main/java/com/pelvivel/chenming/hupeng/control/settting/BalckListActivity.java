/*
 * Shows the current user's blacklist and lets each entry be removed. onCreate sets up the bar,
 * creates the wait dialog and the empty list, attaches the adapter, then asks UserBo for friends
 * of type "blacklist", and the reply fills userList and refreshes the rows. The adapter reads
 * userList directly, so that one list is the state shared by the fetch, the row views and the
 * remove buttons. Tapping an avatar opens that user's profile. A remove button calls delFriends
 * with "removeblacklist" and drops the row only when the server reports success.
 */
package com.pelvivel.chenming.hupeng.control.settting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Friends;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

public class BalckListActivity extends BaseActivity {

    @FindViewById(id = R.id.listView)
    private ListView listView;

    private Friends friends;
    /**
     * Backs the adapter and is null until initView creates it, so the adapter must not be attached
     * before this list exists.
     */
    private ArrayList<UserList> userList;
    private WaitDialog waitDialog;


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Reads userList with no null check, which is why initView creates the list before
            // calling setAdapter.
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the UserList entry, so code that needs the entry
            // reads userList by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and its child views are looked up once into a holder kept as
            // the tag. Recycled rows reuse that holder instead of searching again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_black, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The avatar is drawn at a size of 31 passed through Window.toPx. The appended query
            // parameters ask the image service for a 175x175 filled, auto-oriented, quality-90
            // image.
            GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(31.0F),
                    userList.get(position).getAvatarUrl()
                    + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            viewHolder.tv_userName.setText(userList.get(position).getNickName());
            // The blacklist time string from the entry is followed by a fixed suffix that marks it
            // as the time the user was added.
            viewHolder.tv_applyTime.setText(userList.get(position).getBlacklistTime() + "加入黑名单");
            // Both listeners are set again on every bind, so a recycled row's avatar and button
            // act on the position that row now shows.
            viewHolder.img_userAvg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, UserInfoActivity.class);
                    // The profile screen receives the entry's id under the key "userId".
                    intent.putExtra("userId", userList.get(position).getId());
                    startActivity(intent);
                }
            });
            viewHolder.btn_remove.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed at the start of the callback, so it goes away on both
                    // success and error replies.
                    waitDialog.show();
                    UserBo.delFriends(userList.get(position).getId(), "removeblacklist", new NewResultCallBack() {
                        @Override
                        public void onResultSuccess(int what, Result result) {
                            waitDialog.dismiss();
                            if (result.isSuccess()) {
                                // The row is removed locally only after a successful reply, using
                                // the position captured when this row was bound.
                                userList.remove(position);
                                adapter.notifyDataSetChanged();
                                PrintUtil.toastMakeText("已移出黑名单");
                            } else {
                                result.printErrorMsg();
                            }
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img_userAvg;
            TextView tv_userName;
            TextView tv_applyTime;
            Button btn_remove;

            public ViewHolder(View convertView) {
                img_userAvg = convertView.findViewById(R.id.img_userAvg);
                tv_userName = convertView.findViewById(R.id.tv_userName);
                tv_applyTime = convertView.findViewById(R.id.tv_applyTime);
                btn_remove = convertView.findViewById(R.id.btn_remove);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_title.setText("黑名单");
        waitDialog = new WaitDialog(mActivity);
        userList = new ArrayList<>();
        listView.setAdapter(adapter);
    }

    private void initData() {
        // The first argument is an empty string, and the type "blacklist" selects which list the
        // server returns.
        UserBo.friends("", "blacklist", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    friends = new Friends();
                    // The list is cleared only on a successful reply, so a failed request leaves
                    // the rows already shown in place.
                    userList.clear();
                    friends = result.getObj(Friends.class);
                    // A null user list in the reply adds nothing to the list.
                    if (friends.getUserList() != null) {
                        userList.addAll(friends.getUserList());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
    }
}
