/*
 * Shows the discussion thread of one companion group and lets its publisher or participants post
 * new entries or reply to an entry. onCreate reads the companionId and state extras, and initView
 * wires the list adapter, pull-to-refresh and load-more. initData fetches page "0" and then chains
 * initData2 for page "1", so LoadMore continues from page 2. discussList backs the adapter, and
 * isRelease decides whether submit posts or replies. The reply icon on a row sets isRelease to
 * false, while reply() or a large growth of the root layout (read as the keyboard closing) sets it
 * back to true.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.DiscussList;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

//讨论组
public class DiscussActivity extends BaseActivity {

    @FindViewById(id = R.id.btn_submit)
    private Button btn_submit;

    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;

    @FindViewById(id = R.id.layout_discuss)
    private LinearLayout layout_discuss;

    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;

    @FindViewById(id = R.id.et_discuss)
    private EditText et_discuss;

    /**
     * Root view whose layout changes are watched by layoutChange to detect the soft keyboard
     * opening or closing.
     */
    @FindViewById(id = R.id.layout_view)
    private RelativeLayout layout_view;

    /**
     * Panel above the input that previews the entry being replied to; visible only in reply mode.
     */
    @FindViewById(id = R.id.layout_toApply)
    private LinearLayout layout_toApply;
    @FindViewById(id = R.id.img_toUserAvg)
    private ImageView img_toUserAvg;
    @FindViewById(id = R.id.tv_text)
    private TextView tv_text;


    private WaitDialog waitDialog;
    private String companionId;
    private User user;
    /**
     * Index of the next page for LoadMore; initData plus initData2 leave it at 2, and each
     * successful LoadMore adds 1.
     */
    private int pageNum = 0;
    private ArrayList<DiscussList> discussList;
    /**
     * Role from the intent; only "publisher" or "hasparticipate" show the input bar and may
     * submit.
     */
    private String state;
    /**
     * Reply target taken from the clicked row: the author's user id and the discussion id, passed
     * to UserBo.releaseApply.
     */
    private String formUserId;
    private String companionDiscussId;
    /**
     * True makes submit post a new discussion; false makes it reply to
     * formUserId/companionDiscussId.
     */
    private boolean isRelease = true;
    private int screenHeight = 0;
    /**
     * Threshold for keyboard detection; the root must change height by more than this many pixels.
     */
    private int keyHeight = 0;

    @Override
    public void onResume() {
        super.onResume();
        // Starts watching the root layout so a closing keyboard can reset the input out of reply
        // mode.
        layout_view.addOnLayoutChangeListener(layoutChange);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss);

        companionId = getIntent().getStringExtra("companionId");
        state = getIntent().getStringExtra("state");
        screenHeight = Window.getHeight();
        // For example, a 1920 px screen gives keyHeight 640.
        keyHeight = screenHeight / 3;//弹起高度为屏幕高度的1/3
        initBar();
        initView();
        initData();
        initListener();

    }

    private void initView() {
        user = UserCache.getUser();
        bar_title.setText("结伴小组讨论");
        waitDialog = new WaitDialog(mActivity);
        discussList = new ArrayList<>();
        listView.setAdapter(adapter);
        // Members see the input bar, so the list gets a bottom margin of Window.toPx(50) to keep
        // its last rows clear of the bar.
        if (state.equals("publisher") || state.equals("hasparticipate")) {//小组发起人||成员  设置ListView偏移量
            layout_discuss.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, Window.toPx(50));
            listView.setLayoutParams(lp);
        } else {
            layout_discuss.setVisibility(View.GONE);
        }
        // Scrolling to the end fetches pageNum through LoadMore.
        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMore) {
                LoadMore(loadMore);
            }
        });
        // Pull-down reloads the first two pages; refreshComplete runs at once, before the request
        // returns, and the wait dialog from initData covers the wait.
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                initData();
                frame.refreshComplete();
            }
        });
    }

    /**
     * Requests page pageNum and appends it. pageNum advances only on success, so a failed page is
     * asked for again next time. loadComplete runs in both branches to end the list's loading
     * state.
     */
    private void LoadMore(final DefaultLoadMore loadMore) {
        UserBo.discuss(pageNum + "", companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    discussList.addAll(result.getListObj(DiscussList.class));
                    pageNum = pageNum + 1;
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
                loadMore.loadComplete();
            }
        });
    }

    /**
     * Reloads from page "0": on success it replaces the list, sets pageNum to 1 and chains
     * initData2, keeping the wait dialog open until that returns. On failure it closes the dialog
     * and leaves the list unchanged.
     */
    private void initData() {
        waitDialog.show();
        UserBo.discuss("0", companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    discussList.clear();
                    discussList.addAll(result.getListObj(DiscussList.class));
                    pageNum = 1;
                    initData2();
                } else {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /**
     * Second step of the reload: appends page "1" and sets pageNum to 2. notifyDataSetChanged runs
     * even if this page fails, so page 0 from initData still reaches the screen.
     */
    private void initData2() {
        UserBo.discuss("1", companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    discussList.addAll(result.getListObj(DiscussList.class));
                    pageNum = 2;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    //发布讨论
    private void releaseDiscuss() {
        waitDialog.show();
        UserBo.releaseDiscuss(et_discuss.getText().toString(), companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    et_discuss.setText("");
                    initData();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        btn_submit.setOnClickListener(clickListener);
        listView.setOnScrollListener(onScrollListener);//滚动监听
    }


    //回复讨论
    private void reply() {
        isRelease = true;
        waitDialog.show();
        UserBo.releaseApply(companionId, formUserId, companionDiscussId, et_discuss.getText().toString(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    et_discuss.setText("");
                    pageNum = 0;
                    initData();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_left:
                    // RESULT_OK matches what the back key returns.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.btn_submit:
                    // With an empty state nothing happens and no toast is shown.
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("publisher") || state.equals("hasparticipate")) {
                            if (!TextUtils.isEmpty(et_discuss.getText().toString())) {
                                // isRelease chooses the action: a new post, or a reply to the row
                                // last tapped.
                                if (isRelease) {
                                    releaseDiscuss();
                                } else {
                                    reply();
                                }
                            } else {
                                PrintUtil.toastMakeText("请输入讨论内容");
                            }
                        } else {
                            PrintUtil.toastMakeText("您还没有加入该活动小组");
                        }
                    }
                    break;
            }

        }
    };


    /**
     * For members only: when scrolling stops with the last row visible, the input bar slides away
     * so that row is not covered; stopping elsewhere brings the bar back. Each case acts only if
     * the bar is not already in that state.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (state.equals("publisher") || state.equals("hasparticipate")) {//小组发起人||成员
                switch (scrollState) {//用户上拉      /        用户下拉
                    case SCROLL_STATE_IDLE:
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            if (layout_discuss.getVisibility() == View.VISIBLE) {
                                layout_discuss.setVisibility(View.GONE);
                                layout_discuss.setAnimation(CommUtils.moveToViewBottom());
                            }
                        } else {
                            if (layout_discuss.getVisibility() == View.GONE) {
                                layout_discuss.setVisibility(View.VISIBLE);
                                layout_discuss.setAnimation(CommUtils.moveToViewLocation());
                            }
                        }
                        break;
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };


    /**
     * Rows are drawn straight from discussList; getItem and getItemId return just the position.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return discussList.size();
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
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // New rows get a ViewHolder stored as the tag; recycled rows reuse it.
                convertView = mInflater.inflate(R.layout.item_list_discuss, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The query string asks the image server for a 175x175 fill crop, auto-oriented, at
            // quality 90.
            GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(32), discussList.get(position).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            viewHolder.tv_userName.setText(discussList.get(position).getUserNickName());
            // createTime is a numeric string parsed with Long.valueOf before TimeUtil formats it.
            viewHolder.tv_createTime.setText(TimeUtil.getDateToString(Long.valueOf(discussList.get(position).getCreateTime())));
            viewHolder.tv_content.setText(discussList.get(position).getContent());
            // The quoted reply line shows only when the entry has toContent; otherwise the
            // recycled view is hidden.
            if (!TextUtils.isEmpty(discussList.get(position).getToContent())) {
                viewHolder.tv_toApply.setText(discussList.get(position).getToUserNickName() + "：" + discussList.get(position).getToContent());
                // Styles the range from 0 to nickname length + 1, which covers the name and the
                // full-width colon. For the name "Li", that is 0 to 3, or "Li：".
                CommUtils.initTextColorAndSize(viewHolder.tv_toApply, getResources().getColor(R.color.orange), Window.toPx(14), 0, discussList.get(position).getToUserNickName().length() + 1);
                viewHolder.tv_toApply.setPadding(Window.toPx(10), Window.toPx(13), Window.toPx(10), Window.toPx(13));
                viewHolder.tv_toApply.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_toApply.setVisibility(View.GONE);
            }
            // A new listener is attached on each bind and captures this row's position for the
            // reply target.
            viewHolder.img_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches submit into reply mode. formUserId and companionDiscussId from the
                    // clicked item become the target of reply.
                    isRelease = false;
                    try {
                        formUserId = discussList.get(position).getFromUserId();//接受回复的这个用户ID
                        companionDiscussId = discussList.get(position).getId();//被回复的讨论Id
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Fills the reply preview with the tapped entry's avatar, name and content.
                    GeekBitmap.display(img_toUserAvg, Window.toPx(26), discussList.get(position).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
                    tv_text.setText(discussList.get(position).getUserNickName() + "：" + discussList.get(position).getContent());
                    et_discuss.setHint("回复" + discussList.get(position).getUserNickName());//修改输入框提示
                    et_discuss.requestFocus();
                    et_discuss.setFocusableInTouchMode(true);
                    // Shows the preview panel and then toggles the soft keyboard so the user can
                    // type the reply.
                    layout_toApply.setVisibility(View.VISIBLE);
                    ((InputMethodManager) et_discuss.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
            // The reply icon is made visible on every row, including recycled ones.
            viewHolder.img_apply.setVisibility(View.VISIBLE);
            return convertView;
        }

        // Caches the row's child views so rebinding a recycled row does not look them up again.
        class ViewHolder {
            ImageView img_userAvg;
            TextView tv_userName;
            TextView tv_createTime;
            TextView tv_content;
            TextView tv_toApply;
            ImageView img_apply;

            public ViewHolder(View view) {
                img_userAvg = view.findViewById(R.id.img_userAvg);
                tv_userName = view.findViewById(R.id.tv_userName);
                tv_createTime = view.findViewById(R.id.tv_createTime);
                tv_content = view.findViewById(R.id.tv_content);
                tv_toApply = view.findViewById(R.id.tv_toApply);
                img_apply = view.findViewById(R.id.img_apply);
            }
        }
    };

    /**
     * The outer test skips first layouts (a bottom of 0) and shrinks larger than keyHeight (the
     * keyboard opening). The inner test treats growth above keyHeight as the keyboard closing and
     * leaves reply mode. With keyHeight 640, a bottom moving from 1100 to 1800 grows by 700, which
     * resets the hint and text. Moving from 1800 to 1100 does nothing.
     */
    private View.OnLayoutChangeListener layoutChange = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (oldBottom == 0 || bottom == 0 || oldBottom - bottom <= keyHeight) {
                if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) { //收起键盘
                    isRelease = true;
                    layout_toApply.setVisibility(View.GONE);
                    et_discuss.setHint("我也来讨论一下");//修改输入框提示
                    et_discuss.setText("");
                }
            }
        }
    };


    /**
     * Back returns RESULT_OK with an empty Intent, like the title-bar back button, and does not
     * pass the key on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
