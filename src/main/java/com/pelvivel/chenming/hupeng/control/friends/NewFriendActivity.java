/*
 * Shows incoming friend applications and lets the user approve, reject or delete them. initData
 * loads the list from UserBo.newFriends behind a wait dialog. Pull-to-refresh runs the same
 * request through RefreshData. Each row shows its own controls according to its audit state.
 * Approve and reject go through Apply, which reloads the whole list on success, while a left swipe
 * offers a delete item handled by Remove, which drops only that row locally. Leaving by the bar
 * button or the back key sets RESULT_OK so the caller can react.
 */
package com.pelvivel.chenming.hupeng.control.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.NewFriends;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class NewFriendActivity extends BaseActivity {
    @FindViewById(id = R.id.listView)
    private SwipeMenuListView listView;
    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;

    private WaitDialog waitDialog;
    private CancelDialog cancelDialog;
    /**
     * Holds the menu item built most recently by the swipe creator. onMenuItemClick checks its
     * title.
     */
    private SwipeMenuItem deleteItem;

    /**
     * Applications currently shown. Both load paths clear it and refill it, and Remove deletes
     * single entries by index.
     */
    private ArrayList<NewFriends> list;
    /**
     * Set when the reject button is pressed. Apply is called with the row's id directly, not with
     * this field.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applylist);
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_title.setText("新的好友");
        waitDialog = new WaitDialog(mActivity);
        list = new ArrayList<>();
        listView.setAdapter(adapter);
        cancelDialog = new CancelDialog(mActivity);
        AddListItem();
        // Stops a horizontal drag from triggering a pull refresh, so swiping a row open for the
        // delete menu does not start a refresh.
        pullToRefreshLayout.disableWhenHorizontalMove(true);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // refreshComplete runs right after the request is started, so the refresh header
                // closes without waiting for the reply.
                RefreshData();
                frame.refreshComplete();
            }
        });
    }

    private void RefreshData() {
        // Same request and handling as initData, but the wait dialog is not shown first.
        UserBo.newFriends(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    list.clear();
                    list.addAll(result.getListObj(NewFriends.class));
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_applylist, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Resets the row's action area to visible, because a recycled view may have had it
            // hidden by an approved or rejected entry.
            viewHolder.layout_right.setVisibility(View.VISIBLE);

            GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(31),
                    list.get(position).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            // Only the exact string "male" shows the boy icon. Any other value, including an empty
            // one, shows the girl icon.
            if (list.get(position).getSex().equals("male")) {
                viewHolder.img_sex.setBackgroundResource(R.mipmap.ic_boy);
            } else {
                viewHolder.img_sex.setBackgroundResource(R.mipmap.ic_girl);
            }
            viewHolder.tv_userName.setText(list.get(position).getNickName());
            viewHolder.tv_applyTime.setText(list.get(position).getMessage());

            viewHolder.img_userAvg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, UserInfoActivity.class);
                    intent.putExtra("userId", list.get(position).getId());
                    startActivityForResult(intent, 2);
                }
            });
            // Picks the row's controls by audit state. The value must not be null, because a
            // switch on a null String throws. Any unlisted state keeps the action area visible but
            // binds no button listeners in this call.
            switch (list.get(position).getAuditState()) {
                case "toaudit":
                    viewHolder.layout_right.setVisibility(View.VISIBLE);
                    viewHolder.btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            id = list.get(position).getId();
                            // The confirm dialog is set up with a fixed key and the applicant's
                            // nickname before it is shown.
                            cancelDialog.initData("apply_refuse", list.get(position).getNickName());
                            cancelDialog.show();
                            // The dialog's confirm listener is replaced on each reject tap, so
                            // confirming always rejects the row that opened it.
                            cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelDialog.dismiss();
                                    Apply(list.get(position).getId(), "reject");
                                }
                            });

                        }
                    });
                    viewHolder.btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Approval is sent at once, with no confirmation step, unlike
                            // rejection.
                            Apply(list.get(position).getId(), "approved");
                        }
                    });
                    break;
                case "approved":
                    viewHolder.layout_right.setVisibility(View.GONE);
                    viewHolder.tv_applyResult.setText("已通过申请");
                    break;
                case "reject":
                    viewHolder.layout_right.setVisibility(View.GONE);
                    viewHolder.tv_applyResult.setText("已拒绝申请");
                    break;
                default:
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView img_userAvg, img_sex;
            TextView tv_userName, tv_applyTime,tv_applyResult;
            LinearLayout layout_right;
            Button btn_no, btn_yes;

            public ViewHolder(View convertView) {
                img_userAvg = convertView.findViewById(R.id.img_userAvg);
                img_sex = convertView.findViewById(R.id.img_sex);
                tv_userName = convertView.findViewById(R.id.tv_userName);
                tv_applyTime = convertView.findViewById(R.id.tv_applyTime);
                tv_applyResult= convertView.findViewById(R.id.tv_applyResult);
                layout_right = convertView.findViewById(R.id.layout_right);
                btn_no = convertView.findViewById(R.id.btn_no);
                btn_yes = convertView.findViewById(R.id.btn_yes);
            }
        }
    };

    private void AddListItem() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // The creator builds a new item each time it runs and stores it in deleteItem, so
                // the field always refers to the latest one.
                deleteItem = new SwipeMenuItem(mActivity);
                deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
                // The width is 63 passed through Window.toPx, and the title size is 16.
                deleteItem.setWidth(Window.toPx(63));
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItem(int position, SwipeMenu menu) {

            }

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item the creator adds, the delete entry.
                switch (index) {
                    case 0:
                        if (deleteItem.getTitle().toString().equals("删除")) {
                            Remove(list.get(position).getId(), position);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Takes both the server id and the list index. On success only the local entry at position is
     * removed, with no reload, so the index must still match the row that was swiped.
     */
    private void Remove(String id, final int position) {
        waitDialog.show();
        UserBo.delNewFriends(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("已删除");
                    list.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initData() {
        // Used both for the first load and after every successful Apply, so each approval or
        // rejection refreshes the whole list from the server.
        waitDialog.show();
        UserBo.newFriends(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    list.clear();
                    list.addAll(result.getListObj(NewFriends.class));
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
    }

    /**
     * auditState is sent as "approved" or "reject", the same strings the adapter switches on when
     * rows are redrawn.
     */
    private void Apply(String id, String auditState) {
        waitDialog.show();
        UserBo.newApply(id, auditState, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    initData();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    // Both exit paths set RESULT_OK before finishing, so a caller's
                    // onActivityResult sees OK however the user leaves.
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            // Finishing is handled here, so the back key is not passed on to the default handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
