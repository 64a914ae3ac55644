/*
 * Shows a ranked list of popular nearby groups, fetched from UserBo.top using the longitude and
 * latitude held by BaseApplication. Each successful response replaces the contents of topList in
 * place and redraws the rows, and a pull-to-refresh gesture reissues the same request through
 * RefreshData. Each row shows a rank badge or number, the route title, the remaining places, the
 * sponsor's avatar and nickname, and a grid of at most nine member avatars built by gridAdapter.
 * Tapping a row opens GroupActivity for that row's cid.
 */
package com.pelvivel.chenming.hupeng.control.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Top;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.pelvivel.chenming.hupeng.view.NoScrollGridView;
import com.pelvivel.chenming.hupeng.view.NoScrollListView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class TopActivity extends BaseActivity {

    @FindViewById(id = R.id.listView)
    private NoScrollListView listView;
    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;

    private WaitDialog waitDialog;
    /**
     * Filled only by the request callbacks, and cleared just before each refill, so a failed
     * request leaves the previous rows on screen.
     */
    private ArrayList<Top> topList;
    /**
     * Reassigned to the current row's members on every getView call. The grid adapters keep the
     * list they were given, not this field.
     */
    private List<UserList> userList;

    private int itemTextWidth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top);
        initBar();

        //初始化View
        initView();
        //初始化数据
        initData();
        //初始化监听
        initListener();
    }

    /**
     * Must run after initView, because waitDialog and topList are created there. The callback
     * dismisses the dialog whether the request succeeds or fails. A failure whose message contains
     * 暂无数据 ("no data") gets a friendly toast; any other failure, including one with an empty
     * message, goes to printErrorMsg.
     */
    private void initData() {
        waitDialog.show();

        UserBo.top(BaseApplication.getInstance().longitude, BaseApplication.getInstance().latitude, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // Clearing and then refilling keeps the same list object that listViewAdapter
                    // reads from, instead of swapping in a new one.
                    topList.clear();
                    topList.addAll(result.getListObj(Top.class));

                    listViewAdapter.notifyDataSetChanged();
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        if (result.getErrorMsg().contains("暂无数据")) {
                            PrintUtil.toastMakeText("附近的人都太宅啦，竟然都不结伴玩耍！");
                        } else {
                            result.printErrorMsg();
                        }
                    } else {
                        result.printErrorMsg();
                    }
                }
            }
        });
    }

    private void initView() {
        bar_title.setText("附近最火结伴TOP10");
        waitDialog = new WaitDialog(mActivity);

        topList = new ArrayList<Top>();
        userList = new ArrayList<UserList>();

        // Keeps a sideways drag from starting the pull-down refresh.
        pullToRefreshLayout.disableWhenHorizontalMove(true);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                RefreshData();
                // Called as soon as RefreshData returns, not from its response callback.
                frame.refreshComplete();
            }
        });

        // Example: if Window.getWith() returns 1080 and Window.toPx(170) returns 510, row titles
        // are capped at 570 pixels.
        itemTextWidth = Window.getWith() - Window.toPx(170);
        listView.setAdapter(listViewAdapter);
    }

    /**
     * Sends the same request and handles it the same way as initData, except that it does not show
     * the wait dialog first and uses a different toast for the 暂无数据 case.
     */
    private void RefreshData() {
        UserBo.top(BaseApplication.getInstance().longitude, BaseApplication.getInstance().latitude, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    topList.clear();
                    topList.addAll(result.getListObj(Top.class));

                    listViewAdapter.notifyDataSetChanged();
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        if (result.getErrorMsg().contains("暂无数据")) {
                            PrintUtil.toastMakeText("稍等，正在调戏后台……");
                        } else {
                            result.printErrorMsg();
                        }
                    } else {
                        result.printErrorMsg();
                    }
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes topList directly, so the id sent is the cid of the tapped row's
                // Top.
                Intent detail = new Intent();
                detail.setClass(mActivity, GroupActivity.class);
                detail.putExtra("id", topList.get(position).getCid());
                startActivity(detail);
            }
        });
    }

    private BaseAdapter listViewAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return topList.size();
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
            ViewHolder viewHolder = null;
            // Holder reuse: a row is inflated only when the list has no view to recycle, and its
            // child views are looked up once and stored as the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_top, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The avatar load is skipped when the URL is empty. The appended query asks the image
            // host for a 175 by 175 filled, auto-oriented copy at quality 90.
            if (!TextUtils.isEmpty(topList.get(position).getUserAvatarUrl())) {
                GeekBitmap.display(viewHolder.img_sponsor, Window.toPx(47), topList.get(position).getUserAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            }

            //初始化文字变色及字号
            viewHolder.tv_actName.setText(topList.get(position).getRouteTitle());
            viewHolder.tv_actName.setMaxWidth(itemTextWidth);
            viewHolder.tv_rest.setText("还可以加入 " + topList.get(position).getRemainingNumber() + " 人 ");
            String rest = topList.get(position).getRemainingNumber();
            // The indices bracket the count within the text. With a remaining count of "3", the
            // text is "还可以加入 3 人 " and the count starts at index 6, so 5 to 6 + 1 = 7 covers the
            // space and the "3".
            CommUtils.initTextColorAndSize(viewHolder.tv_rest, getResources().getColor(R.color.orange), Window.toPx(13), 5, 6 + rest.length());

            // The first three ranks use badge images. From the fourth row on, the badge is hidden
            // and the number shows position + 1; for example, position 3 shows "4".
            if (position == 0) {//排名第一
                viewHolder.img_top.setImageResource(R.mipmap.ic_top1);
                viewHolder.tv_topNum.setVisibility(View.GONE);
                viewHolder.img_top.setVisibility(View.VISIBLE);
            } else if (position == 1) {//排名第二
                viewHolder.img_top.setImageResource(R.mipmap.ic_top2);
                viewHolder.tv_topNum.setVisibility(View.GONE);
                viewHolder.img_top.setVisibility(View.VISIBLE);
            } else if (position == 2) {//排名第三
                viewHolder.img_top.setImageResource(R.mipmap.ic_top3);
                viewHolder.tv_topNum.setVisibility(View.GONE);
                viewHolder.img_top.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_top.setVisibility(View.GONE);
                viewHolder.tv_topNum.setText((position + 1) + "");
                viewHolder.tv_topNum.setVisibility(View.VISIBLE);
            }

            // Shows how many members exceed the nine the grid displays; for example, 12 members
            // give "3".
            if (topList.get(position).getUserList().size() > 9) {
                viewHolder.tv_plus.setText(topList.get(position).getUserList().size() - 9 + "");
            }

            viewHolder.tv_nickName.setText(topList.get(position).getUserNickName());//昵称

            // Each row's grid gets an adapter of its own over this row's members.
            userList = topList.get(position).getUserList();
            // Leaves the member grid as display only, so it does not act as a control of its own
            // inside the row.
            viewHolder.gridView.setClickable(false);
            viewHolder.gridView.setPressed(false);
            viewHolder.gridView.setEnabled(false);
            viewHolder.gridView.setAdapter(gridAdapter(userList));

            return convertView;
        }

        class ViewHolder {
            private TextView tv_rest;
            private ImageView img_top;
            private TextView tv_topNum;
            private TextView tv_actName;
            private ImageView img_sponsor;
            private TextView tv_nickName;
            private NoScrollGridView gridView;
            private TextView tv_plus;

            public ViewHolder(View convertView) {
                img_top = convertView.findViewById(R.id.img_topNum);
                tv_topNum = convertView.findViewById(R.id.tv_topNum);
                tv_actName = convertView.findViewById(R.id.tv_actName);
                tv_rest = convertView.findViewById(R.id.tv_rest);
                img_sponsor = convertView.findViewById(R.id.img_sponsor);
                tv_nickName = convertView.findViewById(R.id.tv_nickName);
                gridView = convertView.findViewById(R.id.gridView);
                tv_plus = convertView.findViewById(R.id.tv_plus);
            }
        }
    };

    /**
     * The adapter reads the final parameter, so each grid keeps showing the members it was built
     * with even after the userList field moves on to another row.
     */
    private BaseAdapter gridAdapter(final List<UserList> userList) {
        return new BaseAdapter() {
        @Override
        public int getCount() {
            // Caps the grid at nine avatars, the same threshold tv_plus uses for its overflow
            // count. An empty list gives 0.
            if (userList.size() > 9) {
                return 9;
            } else if (userList.size() < 1) {
                return 0;
            } else {
                return userList.size();
            }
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
            // Inflates a new cell on every call instead of reusing convertView, and loads the
            // member avatar with the same resize query as the sponsor avatar.
            convertView = mInflater.inflate(R.layout.item_grid_top, null);
            ImageView img_member = convertView.findViewById(R.id.img_member);

            GeekBitmap.display(img_member, Window.toPx(37), userList.get(position).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            return convertView;
        }
    };
    }
}
