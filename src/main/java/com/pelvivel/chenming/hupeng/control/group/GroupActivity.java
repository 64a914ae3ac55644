/*
 * Shows one group's detail screen, identified by the "id" intent extra, and lets the user act on
 * it. initData fetches the group, and addContentView then builds two list headers and starts two
 * more fetches: one for the discussion preview, one for the first page of fun records. listAdapter
 * shows those records, and load-more appends later pages. The pageNum counter is shared by FunTime
 * and upLoadMore, so FunTime must run first. Actions such as apply, audit, exit and child-screen
 * results either patch the bottom bar in place or call initData again, which rebuilds both headers
 * from the fresh group.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.PhotoPreviewActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.InvitationDialog;
import com.pelvivel.chenming.hupeng.dialog.ShareDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.DiscussList;
import com.pelvivel.chenming.hupeng.entity.FunList;
import com.pelvivel.chenming.hupeng.entity.Group;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.enums.GroupType;
import com.pelvivel.chenming.hupeng.enums.ParticipateState;
import com.pelvivel.chenming.hupeng.popwindow.SelectPopwindow;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Most fields stay null until initView runs, and group stays null until the first group request
 * succeeds. Every handler that reads group therefore depends on that request having completed.
 */
public class GroupActivity extends BaseActivity {
    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;
    /**
     * Replaced on every successful initData callback. The headers, the grid adapter, the share
     * links and the click dispatch all read from the current instance.
     */
    private Group group;

    /**
     * Inflated once and reused. On a reload, addHeaderViewGroup detaches it from the list and
     * refills its child views instead of inflating a new one.
     */
    private View headerView;
    private TextView tv_actName, tv_slogar, tv_actState, tv_acttime;
    private ImageView img_act, img_sponsor;
    private NoScrollGridView gridView;
    private TextView tv_num;
    private LinearLayout layout_addView;
    private RelativeLayout layout_discuss;
    private LinearLayout layout_discuss_content;
    private LinearLayout layout_group;
    /**
     * Recreated on every addContentView pass. The old instance is removed from the list inside
     * addHeaderViewGroup before a new one is inflated.
     */
    private View funView;
    /**
     * This bar belongs to the activity layout, not to a list header. onScroll shows it for
     * non-recruiting groups once the group header has scrolled away. It shares its id with the bar
     * inside funView, so clickListener handles both through the same case.
     */
    @FindViewById(id = R.id.layout_funtime)
    private RelativeLayout layout_funtime;


    @FindViewById(id = R.id.img_right)
    private ImageView img_right;

    @FindViewById(id = R.id.layout_invitation)
    private LinearLayout layout_invitation;
    @FindViewById(id = R.id.btn_refuse)
    private Button btn_refuse;
    @FindViewById(id = R.id.btn_invitation)
    private Button btn_invitation;

    private SelectPopwindow selectPopwindow;
    /**
     * Taken from the "id" extra. It is the key for the group, discussion, fun-list, exit, delete
     * and apply requests.
     */
    private String companionId;
    private ArrayList<DiscussList> discussList;
    private ArrayList<FunList> funList;
    private WaitDialog waitDialog;
    private CancelDialog cancelDialog;
    private User user;
    private InvitationDialog invitationDialog;
    /**
     * The next fun-list page to request. FunTime fetches at the current value, usually 0, and then
     * sets it to 1. Each successful upLoadMore then fetches that page and adds one, so the pages
     * run 0, 1, 2 and so on.
     */
    private int pageNum = 0;
    private ShareDialog shareDialog;
    /**
     * Passed in by the opening screen and handed back unchanged in the result of a successful
     * delete, so the caller can tell which entry was removed.
     */
    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group);
        companionId = this.getIntent().getStringExtra("id");
        index = this.getIntent().getStringExtra("index");
        // The order matters. initView creates waitDialog and the adapters before initData shows
        // the dialog. initListener attaches to views that FindViewById fills, presumably in
        // initBar or the base class.
        initBar();
        initView();
        initData();
        initListener();
    }

    /**
     * Runs before any data arrives. It sets listAdapter on an empty funList, so the list can take
     * headers and load-more callbacks later.
     */
    private void initView() {
        user = UserCache.getUser();
        // The top-right bar item starts hidden. addHeaderViewGroup shows it only for participants
        // or publishers in certain group states. Clicking it then offers exit or delete.
        bar_right.setVisibility(View.GONE);
        img_right.setImageResource(R.mipmap.ic_share);
        img_right.setVisibility(View.VISIBLE);
        waitDialog = new WaitDialog(mActivity);
        invitationDialog = new InvitationDialog(mActivity);
        discussList = new ArrayList<>();
        funList = new ArrayList<>();
        listView.setAdapter(listAdapter);
        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMore) {
                upLoadMore(loadMore);
            }
        });

    }

    /**
     * 上拉加载
     */
    private void upLoadMore(final DefaultLoadMore loadMore) {
        // The request uses the current pageNum. On success the new records are appended and the
        // counter advances. loadComplete runs on both success and failure, so the footer leaves
        // its loading state either way and a later scroll can try the same page again.
        UserBo.funList(group.getProjectId(), "" + pageNum, companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    funList.addAll(result.getListObj(FunList.class));
                    listAdapter.notifyDataSetChanged();
                    pageNum++;
                }
                loadMore.loadComplete();
            }
        });
    }

    /**
     * Called on first launch and again after exit, audit, or a returned group or apply screen.
     * Each successful callback builds a new group and rebuilds all the header content through
     * addContentView.
     */
    private void initData() {
        waitDialog.show();
        UserBo.group(companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    group = new Group();
                    group = result.getObj(Group.class);
                    addContentView();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * The same clickListener serves every clickable view and switches on the view id. The header
     * views get it separately inside addHeaderViewGroup and addHeaderViewFun, because they do not
     * exist yet at this point.
     */
    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        img_right.setOnClickListener(clickListener);
        btn_invitation.setOnClickListener(clickListener);
        btn_refuse.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
        layout_funtime.setOnClickListener(clickListener);
        listView.setOnScrollListener(onScrollListener); //监听ListView是否划动
    }

    /**
     * 添加布局
     */
    private void addContentView() {
        // Headers appear in the order they are added, so the group header sits above the fun
        // header. Discuss fills a layout inside the group header, so that header must already be
        // inflated when the discussion reply arrives.
        bar_title.setText(group.getTitle());
        listView.addHeaderView(addHeaderViewGroup());
        // 玩聊功能模块
        Discuss();
        listView.addHeaderView(addHeaderViewFun());
        FunTime();
    }

    /**
     * 组局信息
     */
    private View addHeaderViewGroup() {
        // The first pass inflates the header and caches its views. Later passes remove both the
        // old group header and the old fun header from the list, so that addContentView can add
        // fresh ones without duplicating them.
        if (headerView == null) {
            headerView = mInflater.inflate(R.layout.group_header_view, null);
            img_act = headerView.findViewById(R.id.img_act);
            tv_actName = headerView.findViewById(R.id.tv_actName);
            tv_slogar = headerView.findViewById(R.id.tv_content);
            tv_actState = headerView.findViewById(R.id.tv_actState);
            layout_group = headerView.findViewById(R.id.layout_group);
            img_sponsor = headerView.findViewById(R.id.img_sponsor);
            tv_acttime = headerView.findViewById(R.id.tv_acttime);
            gridView = headerView.findViewById(R.id.gridView);
            tv_num = headerView.findViewById(R.id.tv_num);
            layout_addView = headerView.findViewById(R.id.layout_addView);
            layout_discuss = headerView.findViewById(R.id.layout_discuss);
            layout_discuss_content = headerView.findViewById(R.id.layout_discuss_content);
            layout_group.setOnClickListener(clickListener);
            layout_discuss.setOnClickListener(clickListener);
        } else {
            this.listView.removeHeaderView(headerView);
            if (funView != null) {
                this.listView.removeHeaderView(funView);
            }
        }

        GeekBitmap.display(img_act, group.getRoutePicture());
        tv_actName.setText(group.getRouteTitle());
        tv_slogar.setText(group.getCompanionSlogan());
        // The avatar URL gets an image-processing query that asks the server for a 175×175
        // fill-cropped image at quality 90. The same suffix is used for the discussion and
        // fun-record avatars.
        GeekBitmap.display(img_sponsor, Window.toPx(47), group.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
        // Picks a badge image and label for each known group type. An unknown type leaves the
        // badge as it was from the previous pass. group.getType() must not be null here.
        if (group.getType().equals(GroupType.cancel.getType())) {
            tv_actState.setBackgroundResource(R.mipmap.ic_hadcancel);
            tv_actState.setTextColor(Color.WHITE);
            tv_actState.setText(GroupType.cancel.getText());
        } else if (group.getType().equals(GroupType.ongoing.getType())) {
            tv_actState.setBackgroundResource(R.mipmap.ic_ongoing);
            tv_actState.setTextColor(Color.WHITE);
            tv_actState.setText(GroupType.ongoing.getText());
        } else if (group.getType().equals(GroupType.recruiting.getType())) {
            tv_actState.setBackgroundResource(R.mipmap.ic_recruiting);
            tv_actState.setText(GroupType.recruiting.getText());
        } else if (group.getType().equals(GroupType.complete.getType())) {
            tv_actState.setBackgroundResource(R.mipmap.ic_complete);
            tv_actState.setTextColor(Color.WHITE);
            tv_actState.setText(GroupType.complete.getText());
        }
        gridView.setAdapter(gridAdapter);
        // A null member count is shown as one person. For example, null produces "1人   " and "5"
        // produces "5人   ".
        tv_num.setText((group.getNumber() == null ? "1" : group.getNumber()) + "人" + "   ");
        // timeQuantum is split on colons and only the first two parts are kept. For example,
        // "18:30:00" shows as activityTime + " 18:30". A null value, or one with no colon, throws
        // inside the try. The exception is caught, and the time text keeps whatever it showed
        // before.
        try {
            String hour = group.getTimeQuantum().split(":")[0];
            String mintue = group.getTimeQuantum().split(":")[1];
            tv_acttime.setText(group.getActivityTime() + " " + hour + ":" + mintue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The bottom bar is set up only for recruiting groups. Its button text decides later what
        // a click does, in clickListener. In the complete and cancel branches, only hasparticipate
        // and publisher reveal bar_right. There, clicking it offers delete, because the group is
        // no longer recruiting.
        if (group.getType().equals("recruiting")) {
            // A switch on a String throws NullPointerException when the value is null, so
            // participateState must be present for recruiting, complete and cancel groups.
            switch (group.getParticipateState()) {
                case "publisher":
                    // Only publishers get the pending-applications block. It is cleared first
                    // because the header, and so this container, is reused across reloads.
                    layout_addView.removeAllViews();
                    layout_addView.addView(addApplyView());
                    btn_refuse.setVisibility(View.GONE);
                    btn_invitation.setText(ParticipateState.publisher.getBtnText());
                    layout_invitation.setVisibility(View.VISIBLE);
                    invitationDialog.systemShow();
                    break;
                case "publisherinvitation":
                    btn_refuse.setVisibility(View.VISIBLE);
                    btn_invitation.setText(ParticipateState.publisherinvitation.getBtnText());
                    layout_invitation.setVisibility(View.VISIBLE);
                    break;
                case "invitation":
                    btn_refuse.setVisibility(View.GONE);
                    btn_invitation.setText("申请加入");
                    layout_invitation.setVisibility(View.VISIBLE);
                    break;
                // This is the same presentation that ApplyJoin applies after a successful apply,
                // so a reload keeps the bar looking the same.
                case "hasapply": // 已申加入
                    btn_refuse.setVisibility(View.GONE);
                    btn_invitation.setClickable(ParticipateState.hasapply.isClickable());
                    btn_invitation.setBackgroundResource(ParticipateState.hasapply.getBtnColor());
                    btn_invitation.setText(ParticipateState.hasapply.getBtnText());
                    layout_invitation.setVisibility(View.VISIBLE);
                    break;
                case "hasparticipate":
                    btn_refuse.setVisibility(View.GONE);
                    btn_invitation.setText(ParticipateState.hasparticipate.getBtnText());
                    layout_invitation.setVisibility(View.VISIBLE);
                    // Only a participant of a recruiting group sees the top-right item here.
                    // clickListener maps a recruiting group to the exit option.
                    bar_right.setVisibility(View.VISIBLE);
                    break;
                case "tourist":
                    btn_refuse.setVisibility(View.GONE);
                    btn_invitation.setText("申请加入");
                    layout_invitation.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (group.getType().equals("complete")) {
            switch (group.getParticipateState()) {
                case "publisherinvitation":
                    break;
                case "invitation":
                    break;
                case "hasapply": // 已申加入
                    break;
                case "hasparticipate":
                    bar_right.setVisibility(View.VISIBLE);
                    break;
                case "publisher":
                    bar_right.setVisibility(View.VISIBLE);
                    break;
                case "tourist":
                    break;
            }
        } else if (group.getType().equals("cancel")) {
            switch (group.getParticipateState()) {
                case "publisherinvitation":
                    break;
                case "hasapply":
                    break;
                case "invitation":
                    break;
                case "hasparticipate":
                    bar_right.setVisibility(View.VISIBLE);
                    break;
                case "publisher":
                    bar_right.setVisibility(View.VISIBLE);
                    break;
                case "tourist":
                    break;
            }
        }
        return headerView;
    }

    /**
     * 玩聊数据
     */
    private void Discuss() {
        // Fetches the discussion preview for this group with an empty first argument. The reply
        // fully replaces both discussList and the rows shown, so calling it again after
        // DiscussActivity returns does not duplicate entries.
        UserBo.discuss("", companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                // This callback is also a point where waitDialog is dismissed.
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    discussList.clear();
                    discussList.addAll(result.getListObj(DiscussList.class));
                    layout_discuss_content.removeAllViews();
                    for (int i = 0; i < discussList.size(); i++) {
                        // Each discussion entry inflates a new row view. The fields it is assigned
                        // to are only scratch references for filling that row. They hold the last
                        // row's views afterwards.
                        discussView = mInflater.inflate(R.layout.item_list_discuss, null);
                        img_userAvg = discussView.findViewById(R.id.img_userAvg);
                        tv_userName = discussView.findViewById(R.id.tv_userName);
                        tv_createTime = discussView.findViewById(R.id.tv_createTime);
                        tv_content = discussView.findViewById(R.id.tv_content);
                        tv_toApply = discussView.findViewById(R.id.tv_toApply);
                        GeekBitmap.display(img_userAvg, Window.toPx(32), discussList.get(i).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
                        tv_userName.setText(discussList.get(i).getUserNickName());
                        // createTime arrives as a numeric string and is parsed with Long.valueOf.
                        // A non-numeric value throws NumberFormatException out of the callback.
                        tv_createTime.setText(TimeUtil.getDateToString(Long.valueOf(discussList.get(i).getCreateTime())));
                        tv_content.setText(discussList.get(i).getContent());
                        // The quoted-reply box is shown only when the entry replies to someone.
                        // Rows are freshly inflated, so an entry without a reply keeps the
                        // layout's default visibility.
                        if (!TextUtils.isEmpty(discussList.get(i).getToContent())) {
                            tv_toApply.setText(discussList.get(i).getToUserNickName() + "：" + discussList.get(i).getToContent());
                            // The styled range runs from 0 to the nickname length plus 1, which
                            // covers the nickname and the full-width colon after it. For example,
                            // "Ann" gives the range 0..4 over "Ann：".
                            CommUtils.initTextColorAndSize(tv_toApply, getResources().getColor(R.color.orange), Window.toPx(14), 0, discussList.get(i).getToUserNickName().length() + 1);
                            tv_toApply.setPadding(Window.toPx(10), Window.toPx(13), Window.toPx(10), Window.toPx(13));
                            tv_toApply.setVisibility(View.VISIBLE);
                        }
                        layout_discuss_content.addView(discussView);
                    }
                }
            }
        });
    }


    /**
     * Scratch references reused by the loop in Discuss. Each one points at a view of the row
     * currently being filled.
     */
    private ImageView img_userAvg;
    private TextView tv_userName;
    private TextView tv_createTime;
    private TextView tv_content;

    private View discussView;
    private TextView tv_toApply;

    /**
     * 玩记
     */
    private View addHeaderViewFun() {
        // Inflated fresh each time, and its own funtime bar gets the shared clickListener. The new
        // view is stored in funView so that the next reload can remove it from the list.
        funView = mInflater.inflate(R.layout.layout_fun_view, null);
        RelativeLayout layout_funtime = funView.findViewById(R.id.layout_funtime);
        layout_funtime.setOnClickListener(clickListener);
        return funView;
    }

    /**
     * 关联的活动数据
     */
    private void FunTime() {
        // Loads the first fun-record page. Its callers reset pageNum to 0 first, and on the first
        // load it is still 0. The list is cleared before adding, so a refresh replaces the records
        // instead of stacking them. Setting pageNum to 1 points load-more at the following page.
        UserBo.funList(group.getProjectId(), "" + pageNum, companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    funList.clear();
                    funList.addAll(result.getListObj(FunList.class));
                    listAdapter.notifyDataSetChanged();
                    pageNum = 1;
                }
            }
        });
    }

    /**
     * 申请列表模块
     */
    private View addApplyView() {
        // Only used in the publisher branch of a recruiting group. A tap opens the applicant list
        // with request code 3, and when that returns RESULT_OK, onActivityResult reloads the whole
        // group.
        View applyView = mInflater.inflate(R.layout.layout_apply_list, null);
        RelativeLayout layoutView = applyView.findViewById(R.id.layoutView);
        TextView tv_applyNum = applyView.findViewById(R.id.tv_applyNum);
        tv_applyNum.setText(group.getApplyNum());
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent apply = new Intent();
                apply.setClass(mActivity, ApplyListActivity.class);
                apply.putExtra("companionId", companionId);
                startActivityForResult(apply, 3);
            }
        });
        return applyView;
    }

    /**
     * 添加玩记
     * 跳往相关项目的玩记页面
     */
    private void Fun() {
        // Three outcomes. A participant or publisher of an ongoing or complete group opens the
        // fun-record screen with request code 1. A member of a group in any other state sees the
        // "return_begin" dialog. A non-member sees the "return_fun" dialog.
        if (group.getParticipateState().equals("hasparticipate") || group.getParticipateState().equals("publisher")) {
            if (group.getType().equals("ongoing") || group.getType().equals("complete")) {
                Intent addFUN = new Intent();
                addFUN.setClass(mActivity, FunTimeActivity.class);
                addFUN.putExtra("projectId", group.getProjectId());
                addFUN.putExtra("companionId", companionId);
                addFUN.putExtra("type", "fun");
                startActivityForResult(addFUN, 1);
            } else {
                cancelDialog = new CancelDialog(mActivity);
                cancelDialog.initData("return_begin", null);
                cancelDialog.show();
            }
        } else {
            cancelDialog = new CancelDialog(mActivity);
            cancelDialog.initData("return_fun", null);
            cancelDialog.show();
        }
    }

    /**
     * 右上角弹框
     */
    private void ExitOrDel(final String type) {
        // The popup offers one option: exit for a recruiting group, delete otherwise. Choosing it
        // does not act yet. It opens a confirmation dialog, and only that dialog's yes button runs
        // the network call.
        selectPopwindow = new SelectPopwindow(mActivity);
        if (type.equals("exit")) {
            selectPopwindow.setStr(new String[]{"退出小组"});
        } else {
            selectPopwindow.setStr(new String[]{"删除小组"});
        }
        selectPopwindow.showAsDropDown(img_right, 0, 0);
        // The listener is attached after showAsDropDown. It reaches the list view through the
        // popup's pop_listView field.
        selectPopwindow.pop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectPopwindow.dismiss();
                cancelDialog = new CancelDialog(mActivity);
                if (type.equals("exit")) {
                    cancelDialog.initData("exit_group", null);
                } else {
                    cancelDialog.initData("delete_group", null);
                }
                cancelDialog.show();
                // This replaces any listener the dialog's yes button had, so confirming dismisses
                // the dialog and then runs Exit or Delete according to the type captured from
                // ExitOrDel.
                cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDialog.dismiss();
                        if (type.equals("exit")) {
                            Exit();
                        } else {
                            Delete();
                        }
                    }
                });
            }
        });
    }

    /**
     * 退出
     */
    private void Exit() {
        waitDialog.show();
        // Leaves the group with the "exit" action. On success the counter is reset and the group
        // is reloaded, so the header and bar are rebuilt for the user's new participation state.
        UserBo.remove("exit", null, companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("已退出该小组");
                    pageNum = 0;
                    initData();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 删除
     */
    private void Delete() {
        waitDialog.show();
        // Deletion ends this screen instead of reloading it. On success it returns RESULT_OK with
        // the original index to the caller and finishes.
        UserBo.deleteGroup(companionId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("删除成功");
                    Intent back = new Intent();
                    back.putExtra("index", index);
                    GroupActivity.this.setResult(RESULT_OK, back);
                    GroupActivity.this.finish();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 审核加入申请（拒绝或同意）
     */
    private void audit(final String auditState) {
        waitDialog.show();
        // Answers the application recorded on the loaded group, identified by getCompanionApplyId,
        // with either "reject" or "approved". Both outcomes reload the group so the bottom bar
        // reflects the result.
        UserBo.applyResult(group.getCompanionApplyId(), auditState, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    if (auditState.equals("reject")) {
                        PrintUtil.toastMakeText("已拒绝加入");
                    } else {
                        PrintUtil.toastMakeText("已加入玩聚小组");
                    }
                    pageNum = 0;
                    initData();
                } else {
                    result.printErrorMsg();
                }
            }
        });

    }

    /**
     * 申请加入
     */
    private void ApplyJoin() {
        waitDialog.show();
        // Sends an apply request for the current user, who is read from UserCache in initView.
        // Instead of reloading, success switches the bar in place to the hasapply look, the same
        // one addHeaderViewGroup would produce.
        UserBo.applyJoin("apply", companionId, user.getId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    btn_refuse.setVisibility(View.GONE);
                    btn_invitation.setClickable(ParticipateState.hasapply.isClickable());
                    btn_invitation.setBackgroundResource(ParticipateState.hasapply.getBtnColor());
                    btn_invitation.setText(ParticipateState.hasapply.getBtnText());
                    layout_invitation.setVisibility(View.VISIBLE);
                    PrintUtil.toastMakeText("申请成功");
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return triggers a refresh. The request codes match the launch sites: 1
        // is the fun-record screen, 2 the group info screen, 3 the applicant list and 4 the
        // discussion screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A returned discussion screen refreshes only the discussion preview, not the
                // group.
                case 4:
                    Discuss();
                    break;
                // The applicant list and the group info screen both reset the page counter and
                // reload everything, because either can change the group's state.
                case 3:
                    pageNum = 0;
                    initData();
                    break;
                case 2:
                    pageNum = 0;
                    initData();
                    break;
                // A returned fun-record screen reloads only the records, starting again from page
                // 0.
                case 1:
                    pageNum = 0;
                    FunTime();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back, like the bar_left button, always ends the screen with RESULT_OK, so the
        // caller gets the same result whichever way the user leaves.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK);
            this.finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When the list stops on its last row, the bottom bar is hidden so it does not cover
            // that row. Otherwise a hidden bar is shown again.
            if (scrollState == SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && layout_invitation.getVisibility() == View.VISIBLE) {
                    layout_invitation.setVisibility(View.GONE);
                    layout_invitation.setAnimation(CommUtils.moveToViewBottom());
                } else if (layout_invitation.getVisibility() == View.GONE) {
                    layout_invitation.setVisibility(View.VISIBLE);
                    layout_invitation.setAnimation(CommUtils.moveToViewLocation());
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Scroll callbacks can arrive before the group request finishes, while group is still
            // null. The guard skips them until then.
            if (group == null) return;
            // For groups that are not recruiting, the floating funtime bar shows once the first
            // visible row is at index 1 or later, meaning the group header has scrolled off. It
            // hides again when the header is back in view.
            if (!group.getType().equals("recruiting")) {
                if (firstVisibleItem >= 1) {
                    layout_funtime.setVisibility(View.VISIBLE);
                } else {
                    layout_funtime.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * 成员头像网格视图
     */
    private BaseAdapter gridAdapter = new BaseAdapter() {
        // Member avatars are capped at four. Six members show 4, three show 3, and a null list
        // shows none. It relies on group being set, which holds because this adapter is attached
        // only inside addHeaderViewGroup.
        @Override
        public int getCount() {
            List<UserList> userList = group.getUserList();
            if (userList == null) {
                return 0;
            }
            return group.getUserList().size() <= 4 ? group.getUserList().size() : 4;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.item_gridview_wantgo, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Each avatar cell uses the same 175×175 resize query as the other avatars, shown at
            // 36dp converted to pixels.
            GeekBitmap.display(viewHolder.img_avg, Window.toPx(36), group.getUserList().get(i).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            return convertView;
        }

        class ViewHolder {
            ImageView img_avg;

            public ViewHolder(View convertView) {
                img_avg = convertView.findViewById(R.id.img_avg);
            }
        }
    };

    /**
     * Rows come only from funList. The headers are managed by the list itself, so a position here
     * is an index into funList, not a list row.
     */
    private BaseAdapter listAdapter = new BaseAdapter() {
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
                convertView = mInflater.inflate(R.layout.item_list_fun, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (position == funList.size() - 2) {
                viewHolder.line.setVisibility(View.GONE);
            } else {
                viewHolder.line.setVisibility(View.VISIBLE);
            }
            GeekBitmap.display(viewHolder.img_avg, Window.toPx(32), funList.get(position).getUserAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            viewHolder.tv_nickName.setText(funList.get(position).getUserNicKName());
            viewHolder.tv_createTime.setText(TimeUtil.getDateToStringDate(Long.valueOf(funList.get(position).getCreateTime())));
            viewHolder.tv_content.setText(funList.get(position).getRemark());
            // photoWall is split on semicolons, one grid cell per path. For example, "a.jpg;b.jpg"
            // gives two cells. A null photoWall would throw here.
            final List<String> itemList = Arrays.asList(funList.get(position).getPhotoWall().split(";"));
            final String photoList = funList.get(position).getPhotoWall();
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
                public View getView(final int position, View convertView,
                                    ViewGroup parent) {
                    ViewHolder viewHolder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(
                                R.layout.item_gridview_fun, null);
                        viewHolder = new ViewHolder(convertView);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    // Photo cells request a 620×340 fill crop, a wider size than the square avatar
                    // crops.
                    GeekBitmap.display(viewHolder.img_photoWall, itemList.get(position) + "?x-oss-process=image/resize,m_fill,w_620,h_340,limit_0/auto-orient,0/quality,q_90");
                    viewHolder.img_photoWall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preview gets the whole semicolon-separated string plus the
                            // tapped cell's index as text, so it can page through every photo in
                            // the record. This position is the inner grid's, not the outer row's.
                            Intent intent = new Intent(mActivity, PhotoPreviewActivity.class);
                            intent.putExtra("photoWall", photoList);
                            intent.putExtra("position", position + "");
                            startActivity(intent);
                        }
                    });
                    return convertView;
                }

                class ViewHolder {
                    ImageView img_photoWall;

                    public ViewHolder(View convertView) {
                        img_photoWall = convertView
                                .findViewById(R.id.img_photoWall);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView img_avg;
            TextView tv_nickName;
            TextView tv_createTime;
            TextView tv_content;
            NoScrollGridView gridView;
            View line;

            public ViewHolder(View convertView) {
                img_avg = convertView.findViewById(R.id.img_avg);
                tv_nickName = convertView
                        .findViewById(R.id.tv_nickName);
                tv_createTime = convertView
                        .findViewById(R.id.tv_createTime);
                tv_content = convertView.findViewById(R.id.tv_content);
                gridView = convertView
                        .findViewById(R.id.gridView);
                line = convertView.findViewById(R.id.line);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.bar_left:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case R.id.img_right:
                    shareDialog = new ShareDialog(mActivity);
                    // The share link is built from the group's project id, with the route title,
                    // slogan and share picture as the shared content.
                    shareDialog.shareParams(group.getRouteTitle(), group.getCompanionSlogan(),
                            group.getSharePicture(), "https://api.share-host.example/share/project.htm?id=" + group.getProjectId());
                    shareDialog.show();
                    break;
                case R.id.btn_invitation:  //邀请好友
                    invitationDialog.shareParams(group.getRouteTitle(), group.getCompanionSlogan(),
                            group.getSharePicture(), "https://api.share-host.example/share/project.htm?id=" + group.getProjectId());
                    // The action depends on the button's current text, which addHeaderViewGroup or
                    // ApplyJoin set earlier. "邀请朋友" opens the invite dialog. "申请加入" sends an apply
                    // request. Any other text is treated as accepting an invitation.
                    if (btn_invitation.getText().toString().equals("邀请朋友")) {
                        invitationDialog.CompanionId(companionId, group.getParticipateState());
                        invitationDialog.show();
                    } else if (btn_invitation.getText().toString().equals("申请加入")) {
                        ApplyJoin();
                    } else {
                        audit("approved");
                    }

                    break;
                // The refuse button is visible only in the publisherinvitation case, where it
                // declines the invitation through the same audit call.
                case R.id.btn_refuse: // 拒绝接收
                    audit("reject");
                    break;
                case R.id.bar_right:
                    // A recruiting group offers exit from the top-right item, and every other type
                    // offers delete.
                    if (group.getType().equals("recruiting")) { //招募中
                        ExitOrDel("exit");
                    } else {
                        ExitOrDel("delete");
                    }
                    break;
                // Both the activity's floating funtime bar and the one inside the fun header have
                // this id, so both lead to Fun().
                case R.id.layout_funtime: // 活动关联的玩记
                    Fun();
                    break;
                // Opens the full discussion with request code 4. The participation state is passed
                // along, and a RESULT_OK return refreshes only the discussion preview.
                case R.id.layout_discuss: // 玩聊详情
                    intent = new Intent();
                    intent.setClass(mActivity, DiscussActivity.class);
                    intent.putExtra("companionId", companionId);
                    intent.putExtra("state", group.getParticipateState());
                    startActivityForResult(intent, 4);
                    break;
                // Opens the group info screen with request code 2. A RESULT_OK return reloads the
                // whole group.
                case R.id.layout_group:  //组局信息
                    intent = new Intent();
                    intent.setClass(mActivity, MyGroupActivity.class);
                    intent.putExtra("companionId", companionId);
                    startActivityForResult(intent, 2);
                    break;
            }
        }
    };

}
