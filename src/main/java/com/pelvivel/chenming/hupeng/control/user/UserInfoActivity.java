/*
 * Shows one user's home page: a list header holds the avatar, profile fields and a photo wall
 * grid, and the list rows are that user's posted activities, loaded a page at a time. onCreate
 * reads the user id from the intent. initView builds the header and sets isYourSelf by comparing
 * that id with the cached user's id. initData fetches the home page, and addContentView fills the
 * header and loads the first page of activities. Later pages come from the list's load-more
 * callback, tracked by pageNum. Screens started with request code 8 that return RESULT_OK reset
 * pageNum and reload everything.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.PhotoPreviewActivity;
import com.pelvivel.chenming.hupeng.control.group.FunTimeActivity;
import com.pelvivel.chenming.hupeng.control.group.MyCompanionActivity;
import com.pelvivel.chenming.hupeng.control.order.WishGoActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.FunList;
import com.pelvivel.chenming.hupeng.entity.PhotoWall;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserHomePage;
import com.pelvivel.chenming.hupeng.popwindow.SelectPopwindow2;
import com.pelvivel.chenming.hupeng.view.NoScrollGridView;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 个人主页
 *
 */
public class UserInfoActivity extends BaseActivity {

    /**
     * Its header comes from addHeaderView and its rows from adapter; reaching the end of the list
     * makes it call upLoadMore.
     */
    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;

    /**
     * The header views are looked up from the inflated header in addHeaderView, not by annotation,
     * because they are not part of the activity layout itself.
     */
    private ImageView img_userAvg, img_sex, img_chat;
    private TextView tv_nickName, tv_address, tv_credit, tv_signature, tv_whosgroup, tv_edit;
    @FindViewById(id = R.id.img_release)
    private ImageView img_release;

    /**
     * Holds the activity rows behind adapter; the first page replaces its contents, later pages
     * are appended and a successful delete removes one entry.
     */
    private ArrayList<FunList> funList;
    /**
     * Rebuilt by addContentView on each home page load and read by photoWallAdapter.
     */
    private ArrayList<PhotoWall> photoWallList;
    /**
     * Reused by addContentView: a new instance is created for the avatar and for each wall photo
     * before it is added to photoWallList.
     */
    private PhotoWall photoWall;

    /**
     * Read from the intent extra "userId"; it is sent with the home page and activity requests and
     * passed to the companion and wish screens.
     */
    private String userId;
    private WaitDialog waitDialog;
    private UserHomePage userHomePage;
    /**
     * Set in addHeaderView, so initView has to run before initData, upLoadMore, addContentView or
     * either adapter reads it.
     */
    private boolean isYourSelf;
    private CancelDialog cancelDialog;
    private User user;
    /**
     * Toggled by tv_edit; while true every activity row shows its delete control.
     */
    private boolean isEdit = false;
    /**
     * The next activity page to request, sent as a string. addContentView requests the current
     * value (0 after onCreate or a reload) and then sets it to 1; each successful load-more adds
     * one, so the requests go 0, 1, 2 and so on.
     */
    private int pageNum = 0;
    private SelectPopwindow2 selectPopwindow;

    /**
     * The init calls run in a fixed order: initBar first, because initView writes to bar_title,
     * bar_right and img_right; initView next, because initData needs waitDialog and isYourSelf;
     * initListener last, because it uses header views that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_homepage);
        userId = getIntent().getStringExtra("userId");
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        // The cached user must be loaded here, before addHeaderView compares its id with userId.
        user = UserCache.getUser();
        bar_title.setText("个人主页");
        funList = new ArrayList<>();
        photoWallList = new ArrayList<>();

        waitDialog = new WaitDialog(mActivity);
        cancelDialog = new CancelDialog(mActivity);
        listView.addHeaderView(addHeaderView());
        listView.setAdapter(adapter);
        // The load-more library calls this when the list reaches its end; upLoadMore must call
        // loadComplete so that the next load can start.
        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMore) {
                upLoadMore(loadMore);
            }
        });
        cancelDialog = new CancelDialog(mActivity);
    }

    /**
     * Inflates the list header, binds the header fields and connects the photo wall grid to
     * photoWallAdapter. It then sets the header and bar for either the owner's view or a visitor's
     * view.
     */
    private View addHeaderView() {
        View headerView = mInflater.inflate(R.layout.view_list_userinfo_header, null);
        NoScrollGridView GridViewPhotoWall = (NoScrollGridView) headerView
                .findViewById(R.id.GridViewPhotoWall);
        img_userAvg = headerView.findViewById(R.id.img_userAvg);
        tv_nickName = headerView.findViewById(R.id.tv_nickName);
        img_sex = headerView.findViewById(R.id.img_sex);
        img_chat = headerView.findViewById(R.id.img_chat);
        tv_address = headerView.findViewById(R.id.tv_address);
        tv_credit = headerView.findViewById(R.id.tv_credit);
        tv_signature = headerView.findViewById(R.id.tv_signature);
        RelativeLayout layout_group = headerView.findViewById(R.id.layout_group);
        RelativeLayout layout_wish = headerView.findViewById(R.id.layout_wish);
        tv_whosgroup = headerView.findViewById(R.id.tv_whosgroup);
        TextView tv_whosActivity = headerView.findViewById(R.id.tv_whosActivity);
        tv_edit = headerView.findViewById(R.id.tv_edit);
        GridViewPhotoWall.setAdapter(photoWallAdapter);
        // On your own page, the bar's right text "编辑" (edit) opens the profile editor, chat is
        // hidden, and the release button, activity edit toggle and wish section are shown with
        // "我的" (my) labels. On another user's page, the add icon opens the friend/report popup,
        // chat is shown and the labels read "Ta的".
        if (userId.equals(user.getId())) {
            isYourSelf = true;
            bar_right.setText("编辑");
            img_chat.setVisibility(View.GONE);
            img_release.setVisibility(View.VISIBLE);
            tv_edit.setVisibility(View.VISIBLE);
            tv_whosgroup.setText("我的结伴");
            tv_whosActivity.setText("我的动态");
            layout_wish.setVisibility(View.VISIBLE);
        } else {
            isYourSelf = false;
            bar_right.setVisibility(View.GONE);
            img_right.setImageResource(R.mipmap.ic_add);
            img_right.setVisibility(View.VISIBLE);
            img_chat.setVisibility(View.VISIBLE);
            tv_whosgroup.setText("Ta的结伴");
            tv_whosActivity.setText("Ta的动态");
            layout_wish.setVisibility(View.GONE);
        }
        // These two layouts live in the header, so they are wired here rather than in
        // initListener.
        layout_group.setOnClickListener(clickListener);
        layout_wish.setOnClickListener(clickListener);
        return headerView;
    }

    /**
     * Fetches the next page: mineAct for your own page, or userAct with userId for someone else's.
     * On success it increments pageNum and appends the rows. On failure it prints the error and
     * leaves pageNum alone, so the next attempt asks for the same page again.
     */
    private void upLoadMore(final DefaultLoadMore loadMore) {
        if (isYourSelf) {
            UserBo.mineAct(pageNum + "", new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        pageNum += 1;
                        funList.addAll(result.getListObj(FunList.class));
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    // Called on success and on failure, so the footer is always released and can
                    // trigger another load.
                    loadMore.loadComplete();
                }
            });

        } else {
            UserBo.userAct(pageNum + "", userId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        pageNum += 1;
                        funList.addAll(result.getListObj(FunList.class));
                        adapter.notifyDataSetChanged();
                    } else {
                        result.printErrorMsg();
                    }
                    loadMore.loadComplete();
                }
            });

        }
    }

    /**
     * Adapter for the header's photo wall grid, backed by photoWallList; position 0 is drawn as
     * the avatar and every other position as a wall photo.
     */
    private BaseAdapter photoWallAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return photoWallList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        // Recycles cells through the ViewHolder kept in the view's tag, so each branch below sets
        // every visibility again instead of trusting the recycled state.
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_listview_fun, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String auditState = photoWallList.get(position).getAuditState();
            String picUrl = photoWallList.get(position).getPhptoWall();
            if (position == 0) {
                // A rejected avatar still shows its image on your own page, with the
                // bg_autid_state overlay on top; in every other case the overlay is hidden.
                if (auditState.equals("reject") && isYourSelf) {
                    viewHolder.lauout_failed.setVisibility(View.GONE);
                    viewHolder.bg_autid_state.setVisibility(View.VISIBLE);
                    viewHolder.img_photoWall.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.lauout_failed.setVisibility(View.GONE);
                    viewHolder.bg_autid_state.setVisibility(View.GONE);
                    viewHolder.img_photoWall.setVisibility(View.VISIBLE);
                }
                viewHolder.img_photoWall.setVisibility(View.VISIBLE);
                // The query string appended to the URL asks the image server for a 175 by 175
                // fill-cropped, auto-oriented copy at quality 90 instead of the full image.
                GeekBitmap
                        .display(viewHolder.img_photoWall, Window.toPx(2), picUrl
                                + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
                // Opens the preview with this one URL and the cell position as a string.
                viewHolder.img_photoWall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, PhotoPreviewActivity.class);
                        intent.putExtra("photoWall", photoWallList.get(position).getPhptoWall());
                        intent.putExtra("position", position + "");
                        startActivity(intent);
                    }
                });
            } else {
                // For wall photos, a rejected photo on your own page shows the lauout_failed
                // marker instead of the image.
                if (auditState.equals("reject")) {
                    if (userId.equals(user.getId())) {
                        viewHolder.lauout_failed.setVisibility(View.VISIBLE);
                        viewHolder.bg_autid_state.setVisibility(View.GONE);
                        viewHolder.img_photoWall.setVisibility(View.VISIBLE);
                        viewHolder.img_photoWall.setVisibility(View.GONE);
                    } else {
                        convertView.setVisibility(View.GONE);
                    }
                } else {
                    // A photo that is not rejected is shown and opens the preview; the extra
                    // passed here is "0" rather than the cell position.
                    viewHolder.lauout_failed.setVisibility(View.GONE);
                    viewHolder.bg_autid_state.setVisibility(View.GONE);
                    viewHolder.img_photoWall.setVisibility(View.VISIBLE);
                    GeekBitmap
                            .display(viewHolder.img_photoWall, Window.toPx(2), photoWallList
                                    .get(position).getPhptoWall()
                                    + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
                    viewHolder.img_photoWall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, PhotoPreviewActivity.class);
                            intent.putExtra("photoWall", photoWallList.get(position).getPhptoWall());
                            intent.putExtra("position", "0");
                            startActivity(intent);
                        }
                    });
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView img_photoWall;
            TextView bg_autid_state;
            RelativeLayout lauout_failed;

            public ViewHolder(View convertView) {
                img_photoWall = convertView.findViewById(R.id.img_photoWall);
                bg_autid_state = convertView.findViewById(R.id.bg_autid_state);
                lauout_failed = convertView.findViewById(R.id.lauout_failed);
            }
        }

    };

    /**
     * Adapter for the activity rows, backed by funList. Each row shows the creation day and month,
     * the remark, a nested grid of the activity's photos and, while isEdit is on, a delete
     * control.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return funList.size();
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
                convertView = mInflater.inflate(R.layout.item_list_activity, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The photo field holds URLs separated by ';', so "a;b" gives a two-cell grid.
            final List<String> itemList = Arrays.asList(funList.get(position).getPhotoWall()
                    .split(";"));
            // The unsplit string is what the preview receives, together with the tapped index, so
            // the preview has all of this activity's photos.
            final String photoList = funList.get(position).getPhotoWall();
            // createTime is parsed as a long, formatted, and split on '-'; the first part goes to
            // the day view and the second to the month view, so the formatted text must contain at
            // least one '-'.
            String[] release = TimeUtil
                    .getDateToStringDayMonth(Long.valueOf(funList.get(position).getCreateTime())).split("-");
            viewHolder.tv_day.setText(release[0]);
            viewHolder.tv_month.setText(release[1]);
            // A new inner adapter is set each time a row is bound, and it keeps this row's
            // itemList and photoList.
            viewHolder.gridView.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {
                    return itemList.size();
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
                        convertView = mInflater.inflate(R.layout.item_gridview_fun, null);
                        viewHolder = new ViewHolder(convertView);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    // Asks for a 190 by 190 fill-cropped copy of each photo.
                    GeekBitmap
                            .display(viewHolder.img_photoWall, itemList.get(position)
                                    + "?x-oss-process=image/resize,m_fill,w_190,h_190,limit_0/auto-orient,0/quality,q_90");
                    viewHolder.img_photoWall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mActivity, PhotoPreviewActivity.class);
                            intent.putExtra("photoWall", photoList);
                            // This is the photo's index inside the activity, not the row's
                            // position in the list.
                            intent.putExtra("position", position + "");
                            startActivity(intent);
                        }
                    });
                    return convertView;
                }

                class ViewHolder {
                    ImageView img_photoWall;

                    public ViewHolder(View convertView) {
                        img_photoWall = convertView.findViewById(R.id.img_photoWall);
                    }
                }
            });

            viewHolder.tv_signature.setText(funList.get(position).getRemark());
            // Tapping delete opens the confirmation dialog set up with "act_delete". The yes
            // button's listener is set again on every tap, so confirming deletes the row whose
            // control was tapped.
            if (isEdit) {
                viewHolder.view_delete.setVisibility(View.VISIBLE);
                viewHolder.view_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog.initData("act_delete", null);
                        cancelDialog.show();
                        cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelDialog.dismiss();
                                // Passes the activity's id to the server and this row's position
                                // for removal from funList.
                                Delete(funList.get(position).getId(), position);
                            }
                        });

                    }
                });
            } else {
                viewHolder.view_delete.setVisibility(View.GONE);
            }
            return convertView;
        }

        // Holds one activity row's child views so that recycled rows skip the lookups.
        class ViewHolder {
            ImageView img_node;
            TextView tv_month, tv_day, tv_signature;
            NoScrollGridView gridView;
            View view_delete;

            public ViewHolder(View convertView) {
                img_node = convertView.findViewById(R.id.img_node);
                tv_day = convertView.findViewById(R.id.tv_day);
                tv_month = convertView.findViewById(R.id.tv_month);
                gridView = convertView.findViewById(R.id.gridView);
                tv_signature = convertView.findViewById(R.id.tv_signature);
                view_delete = convertView.findViewById(R.id.view_delete);
            }
        }

    };

    /**
     * Shows the wait dialog and requests the home page for userId; both branches dismiss the
     * dialog and, on success, store the result and call addContentView. It runs from onCreate and
     * again after a request code 8 result.
     */
    private void initData() {
        waitDialog.show();
        if (isYourSelf) {
            UserBo.homePage(userId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    waitDialog.dismiss();
                    if (result.isSuccess()) {
                        userHomePage = new UserHomePage();
                        userHomePage = result.getObj(UserHomePage.class);

                        // On your own page, the fresh nickname, avatar and avatar audit state are
                        // copied into the cached user and saved, so other screens reading
                        // UserCache see them.
                        user.setNickName(userHomePage.getNickName());
                        user.setAvatarUrl(userHomePage.getAvatarUrl());
                        user.setAvatarUrlAudit(userHomePage.getAvatarUrlAudit());
                        UserCache.putUser(user);

                        // Refreshes RongIM's cached info for this user with the new name and a 175
                        // by 175 avatar thumbnail, so chats show the updated profile.
                        UserInfo info = new UserInfo(user.getId(), user.getNickName(),
                                Uri.parse(user.getAvatarUrl()
                                        + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90"));
                        RongIM.getInstance().refreshUserInfoCache(info);
                        addContentView();
                    } else {
                        result.printErrorMsg();
                    }
                }
            });

        } else {
            UserBo.homePage(userId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    waitDialog.dismiss();
                    if (result.isSuccess()) {
                        userHomePage = new UserHomePage();
                        userHomePage = result.getObj(UserHomePage.class);
                        addContentView();
                    } else {
                        result.printErrorMsg();
                    }
                }
            });
        }

    }

    /**
     * Rebuilds photoWallList from the loaded home page, fills the header fields, then fetches the
     * first page of activities.
     */
    private void addContentView() {
        photoWallList.clear();
        photoWall = new PhotoWall();
        photoWall.setAuditState(userHomePage.getAvatarUrlAudit());
        photoWall.setPhptoWall(userHomePage.getAvatarUrl());
        GeekBitmap
                .display(img_userAvg, Window.toPx(42), userHomePage.getAvatarUrl()
                        + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
        // The avatar is always added first, so it sits at index 0 of photoWallList.
        // photoWallAdapter treats position 0 as the avatar and every later position as a wall
        // photo.
        photoWallList.add(photoWall);
        // The photo wall list may be null. Rejected photos are kept only on your own page: for
        // entries approved, rejected, approved, a visitor sees the avatar plus 2 photos and the
        // owner sees the avatar plus 3.
        if (userHomePage.getPhotoWallFormList() != null) {
            for (int i = 0; i < userHomePage.getPhotoWallFormList().size(); i++) {
                String auditState = userHomePage.getPhotoWallFormList().get(i).getAuditState();
                String imgUrl = userHomePage.getPhotoWallFormList().get(i).getPhptoWall();
                if (!auditState.equals("reject") || isYourSelf) {
                    photoWall = new PhotoWall();
                    photoWall.setAuditState(auditState);
                    photoWall.setPhptoWall(imgUrl);
                    photoWallList.add(photoWall);
                }
            }

        }
        photoWallAdapter.notifyDataSetChanged();
        tv_nickName.setText(userHomePage.getNickName());
        // Any sex value other than "male" shows the girl icon.
        if (userHomePage.getSex().equals("male")) {
            img_sex.setImageResource(R.mipmap.ic_boy);
        } else {
            img_sex.setImageResource(R.mipmap.ic_girl);
        }
        // An empty city shows "未填写" (not filled in).
        if (!TextUtils.isEmpty(userHomePage.getCityName())) {
            tv_address.setText(userHomePage.getCityName());
        } else {
            tv_address.setText("未填写");
        }
        // The credit score is shown with the suffix "分" (points).
        tv_credit.setText(userHomePage.getCreditScore() + "分");
        // An empty signature leaves the view's current text as it is.
        if (!TextUtils.isEmpty(userHomePage.getSignature())) {
            tv_signature.setText(userHomePage.getSignature());
        }
        // Loads the first page with the current pageNum. On success it sets pageNum to 1 and
        // replaces funList instead of appending, so a reload does not repeat rows. A failure here
        // is not reported, unlike in upLoadMore.
        if (isYourSelf) {
            UserBo.mineAct(pageNum + "", new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        pageNum = 1;
                        funList.clear();
                        funList.addAll(result.getListObj(FunList.class));
                        adapter.notifyDataSetChanged();
                    }
                }
            });

        } else {
            UserBo.userAct(pageNum + "", userId, new NewResultCallBack() {
                @Override
                public void onResultSuccess(int what, Result result) {
                    if (result.isSuccess()) {
                        pageNum = 1;
                        funList.clear();
                        funList.addAll(result.getListObj(FunList.class));
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Attaches the shared click listener to the bar views and to the header views created in
     * initView; layout_group and layout_wish were already attached in addHeaderView.
     */
    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
        img_right.setOnClickListener(clickListener);
        img_chat.setOnClickListener(clickListener);
        img_release.setOnClickListener(clickListener);
        tv_edit.setOnClickListener(clickListener);
        tv_credit.setOnClickListener(clickListener);
    }

    /**
     * One listener for every clickable view on the page, dispatched by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Finishes with RESULT_OK and an empty intent, the same way the back key does.
                case R.id.bar_left:
                    Intent result = new Intent();
                    setResult(RESULT_OK, result);
                    finish();
                    break;
                case R.id.img_right:
                    // Nothing to act on until the home page has arrived.
                    if (userHomePage == null) break;
                    selectPopwindow = new SelectPopwindow2(mActivity);
                    if (userHomePage.getIsFriends().equals("y")) {
                        selectPopwindow.setStr(new String[]{"举报", "拉黑"});
                        selectPopwindow.id(userId, userHomePage.getIsFriends());
                        selectPopwindow.nickName(userHomePage.getNickName());
                    } else {
                        selectPopwindow.setStr(new String[]{"加为好友", "举报"});
                        selectPopwindow.id(userId, userHomePage.getIsFriends());
                        selectPopwindow.nickName(userHomePage.getNickName());
                    }
                    selectPopwindow.showAsDropDown(img_right, 0, 0);
                    break;
                // Opens the profile editor with request code 8, so a RESULT_OK return reloads the
                // page through onActivityResult.
                case R.id.bar_right:
                    Intent edit = new Intent();
                    edit.setClass(mActivity, UserInfoEditActivity.class);
                    startActivityForResult(edit, 8);
                    break;
                case R.id.img_release:
                    // Opens the posting screen with type "activity", also with request code 8, so
                    // a new post appears after the reload.
                    Intent funTime = new Intent();
                    funTime.setClass(mActivity, FunTimeActivity.class);
                    funTime.putExtra("type", "activity");
                    startActivityForResult(funTime, 8);
                    break;
                case R.id.layout_group:
                    // Passes the header label as the title, so the companion screen shows "我的结伴"
                    // or "Ta的结伴" to match.
                    Intent intent = new Intent();
                    intent.setClass(mActivity, MyCompanionActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("title", tv_whosgroup.getText().toString());
                    startActivity(intent);
                    break;
                case R.id.img_chat:
                    if (userHomePage == null) break;
                    // Chat is refused with a toast when isFriends is "n"; any other value starts a
                    // private RongIM chat with this user.
                    if (userHomePage.getIsFriends().equals("n")) {
                        PrintUtil.toastMakeText("你无法与TA进行聊天，请先添加好友再进行聊天");
                    } else {
                        if (RongIM.getInstance() != null)
                            RongIM.getInstance().startPrivateChat(mActivity, userId,
                                    userHomePage.getNickName());
                    }
                    break;
                case R.id.tv_credit:
                    // The credit score detail screen opens only on your own page, once it has arrived.
                    if (userId.equals(user.getId()) && userHomePage != null) {
                        Intent credit = new Intent();
                        credit.setClass(mActivity, CreditScoreActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("userInfo", userHomePage);
                        credit.putExtras(mBundle);
                        startActivity(credit);
                    }
                    break;
                case R.id.layout_wish:
                    // Opens the wish list for userId; the section is only visible on your own
                    // page.
                    Intent wishList = new Intent();
                    wishList.setClass(mActivity, WishGoActivity.class);
                    wishList.putExtra("userId", userId);
                    startActivity(wishList);
                    break;
                case R.id.tv_edit:
                    // Switches by the label's current text: "编辑" (edit) turns isEdit on and shows
                    // "完成" (done); any other text turns it off again. notifyDataSetChanged
                    // re-binds the rows so the delete controls appear or disappear.
                    if (tv_edit.getText().toString().equals("编辑")) {
                        isEdit = true;
                        adapter.notifyDataSetChanged();
                        tv_edit.setText("完成");
                    } else {
                        isEdit = false;
                        adapter.notifyDataSetChanged();
                        tv_edit.setText("编辑");
                    }
                    break;
            }

        }
    };

    /**
     * Shows the wait dialog and asks the server to delete the activity by id. On success it
     * removes the entry at position from funList, refreshes the list and shows "删除成功" (deleted).
     * Position is the row position captured when that row was last bound.
     */
    private void Delete(String id, final int position) {
        waitDialog.show();
        UserBo.deleteAct(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    funList.remove(position);
                    adapter.notifyDataSetChanged();
                    PrintUtil.toastMakeText("删除成功");
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * A RESULT_OK return for request code 8 resets pageNum to 0 and calls initData, which
     * re-fetches the home page and replaces the first activity page through addContentView.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    pageNum = 0;
                    initData();
                    break;
            }
        }
    }

    /**
     * The back key finishes with RESULT_OK and an empty intent and reports the key as not handled;
     * all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent result = new Intent();
            setResult(RESULT_OK, result);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
