/*
 * Shows the user's "want to go" list as route pictures, with a static header view on top. Rows can
 * be swiped to reveal a red delete action, and items can be refreshed by pulling down. initData
 * replaces the whole list from the server. Deleting calls the server with the row's project id,
 * and on success removes that row locally without refetching. When an activity started for a
 * result returns RESULT_OK, the list is reloaded.
 */
package com.pelvivel.chenming.hupeng.control.order;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.WishGoList;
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

public class WishGoActivity extends BaseActivity {

    @FindViewById(id = R.id.listView)
    private SwipeMenuListView listView;
    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;

    /**
     * Replaced wholesale by each successful load rather than merged. The adapter reads this field
     * on every call, so the new list shows after notifyDataSetChanged.
     */
    private List<WishGoList> wishGoList;
    private WaitDialog waitDialog;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wish_go);
        initBar();
        // initView comes first, so the list exists before any adapter call and before the load
        // response arrives.
        initView();
        initData();
        initListener();
    }

    private void initView() {

        bar_title.setText("我想去清单");
        waitDialog = new WaitDialog(mActivity);

        wishGoList = new ArrayList<>();

        // The header is added before setAdapter. It takes list position 0, so data rows sit one
        // position below their index in wishGoList.
        listView.addHeaderView(mInflater.inflate(R.layout.view_top_wish_go, null));
        listView.setAdapter(adapter);
        AddListItem();

        // Horizontal drags are left to the list so that swiping a row to open its delete menu does
        // not start a pull-to-refresh.
        pullToRefreshLayout.disableWhenHorizontalMove(true);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // initData only starts an asynchronous request, so refreshComplete collapses the
                // refresh header straight away, before new data arrives.
                initData();
                frame.refreshComplete();
            }
        });
    }

    private void initData() {
        // No wait dialog is shown for loads. An unsuccessful result only prints its error message,
        // and the old list stays in place.
        UserBo.wishGoList(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    wishGoList = result.getListObj(WishGoList.class);
                    adapter.notifyDataSetChanged();
                } else result.printErrorMsg();
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
    }

    /**
     * getCount reads the current wishGoList, so it relies on initView having created the list
     * before the adapter is first queried.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return wishGoList.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_listview_wish_go, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else viewHolder = (ViewHolder) view.getTag();
            // Each row shows only the route picture of its entry.
            GeekBitmap.display(viewHolder.img_activity, wishGoList.get(i).getRoutePicture());
            return view;
        }

        class ViewHolder {
            ImageView img_activity;

            ViewHolder(View view) {
                img_activity = view.findViewById(R.id.img_activity);
            }
        }
    };

    /**
     * Every row gets the same single menu item, so its index is always 0 in the click handler
     * below.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {
        @Override
        public void create(SwipeMenu menu) {
            // create "delete" item
            SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
            // set item background
            deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
            // set item width
            deleteItem.setWidth(Window.toPx(63));
            deleteItem.setTitleSize(16);
            deleteItem.setTitle("删除");
            deleteItem.setTitleColor(Color.WHITE);
            // add to menu
            menu.addMenuItem(deleteItem);
        }
    };

    private void AddListItem() {

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItem(int position, SwipeMenu swipeMenu) {

            }

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu swipeMenu, int index) {
                // Index 0 is the delete item added by creator. Any other index is ignored.
                switch (index) {
                    case 0:
                        Remove(position);
                        break;
                }
                return false;
            }
        });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent();
            intent.setClass(mActivity, UserInfoActivity.class);
            intent.putExtra("userId", wishGoList.get(i - 1).getProjectId());
            startActivityForResult(intent,2);
        }
    };

    private void Remove(final int position) {

        waitDialog.show();
        // The server deletes by the row's project id. The local row at the same position is
        // removed only after a successful reply, so the list and the server stay in step.
        UserBo.wishGoDel(wishGoList.get(position).getProjectId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("已删除");
                    wishGoList.remove(position);
                    adapter.notifyDataSetChanged();
                } else result.printErrorMsg();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any child returning RESULT_OK triggers a full reload, whatever the request code.
        if(resultCode==RESULT_OK) initData();
    }
}
