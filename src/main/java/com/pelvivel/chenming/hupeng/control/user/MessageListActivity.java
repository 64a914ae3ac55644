/*
 * Shows the user's message notices in a list that supports pull-to-refresh, load-more paging and
 * swipe-to-delete. initData loads page "0" behind a wait dialog. Pull-to-refresh reloads page "0"
 * and replaces the list, while load-more requests the page held in pageNum and appends to the
 * list. All three paths write the shared messageNoticesList, and the adapter reads that list
 * together with the last page-0 Message to draw each row. Tapping a row marks it read locally and
 * opens a group or order detail screen chosen by notice type. On return with RESULT_OK the list is
 * redrawn, and both the back key and the bar-left button finish with RESULT_OK.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.order.OrderDetailActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Message;
import com.pelvivel.chenming.hupeng.entity.MessageNoticesList;
import com.pelvivel.chenming.hupeng.view.LoadMoreSwipeMenuListView;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

public class MessageListActivity extends BaseActivity {

    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;
    @FindViewById(id = R.id.listView)
    private LoadMoreSwipeMenuListView listView;
    /**
     * Backing list for the adapter: replaced on initial load or refresh, appended on load-more,
     * and shrunk by delete. Each change is followed by notifyDataSetChanged because getView reads
     * the list directly.
     */
    private ArrayList<MessageNoticesList> messageNoticesList;
    /**
     * Set only by the page-0 load and by refresh; its system time is the reference for every row's
     * age, so rows appended by load-more are also timed against it.
     */
    private Message message;
    /**
     * Holds the most recently created swipe item; the menu click handler checks its title before
     * treating index 0 as a delete.
     */
    private SwipeMenuItem deleteItem;
    private WaitDialog waitDialog;
    /**
     * Next page to request on load-more: set to 1 after page "0" loads, then incremented after
     * each successful append. E.g. after the initial load and two load-mores, pages "0", "1" and
     * "2" were requested and pageNum is 3.
     */
    private int pageNum = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    // Same exit as the back key in onKeyDown: result RESULT_OK, then finish.
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagelist);
        // initView must run before initData, because initData's callback uses waitDialog and
        // messageNoticesList, which initView creates.
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_title.setText("消息");
        waitDialog = new WaitDialog(mActivity);
        messageNoticesList = new ArrayList<>();

        // Keeps horizontal row swipes from starting a pull-to-refresh, so the swipe menu can open.
        pullToRefreshLayout.disableWhenHorizontalMove(true);
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh always requests page "0", and on success resets pageNum to 1, so the
                // next load-more continues from page 1 rather than from where paging had reached.
                UserBo.message("0", new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        if (result.isSuccess()) {
                            pageNum = 1;
                            message = result.getObj(Message.class);
                            messageNoticesList.clear();
                            if (message.getMessageNoticesList() != null) {
                                messageNoticesList.addAll(message.getMessageNoticesList());
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            result.printErrorMsg();
                        }
                        // Called on the error branch and in onFailed as well, so the refresh
                        // header is released whatever the outcome.
                        frame.refreshComplete();
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                        super.onFailed(what, url, tag, exception, responseCode, networkMillis);
                        frame.refreshComplete();
                    }
                });
            }
        });
        // The adapter field is initialized with the instance, before onCreate runs, so it already
        // exists here.
        listView.setAdapter(adapter);
        AddListItem();

        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMore) {
                upLoadMore(loadMore);
            }
        });
    }

    /**
     * 初始信息列表
     */
    private void initData() {
        // The dialog is dismissed inside onResultSuccess for both success and error results. An
        // error whose text contains "暂无数据" gets a friendly toast; any other error goes to
        // printErrorMsg.
        waitDialog.show();
        UserBo.message("0", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    pageNum = 1;
                    message = result.getObj(Message.class);
                    messageNoticesList.clear();
                    if (message.getMessageNoticesList() != null) {
                        messageNoticesList.addAll(message.getMessageNoticesList());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        if (result.getErrorMsg().contains("暂无数据")) {
                            PrintUtil.toastMakeText("哎哟，都没人理你");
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

    /**
     * 上拉加载数据
     */
    private void upLoadMore(final DefaultLoadMore loadMore) {
        // Requests the page held in pageNum. pageNum only advances on success, so after an error
        // the next load-more asks for the same page again.
        UserBo.message(pageNum + "", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // A local Message is used, so the field message and its system time stay those
                    // of the page-0 response.
                    Message message = result.getObj(Message.class);
                    if (message.getMessageNoticesList() != null) {
                        messageNoticesList.addAll(message.getMessageNoticesList());
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                    pageNum++;
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        if (result.getErrorMsg().contains("暂无数据")) {
                            PrintUtil.toastMakeText("别太用力，真没有了");
                        } else {
                            result.printErrorMsg();
                        }
                    } else {
                        result.printErrorMsg();
                    }
                }
                // Called after both success and error results, so the footer is freed for another
                // load-more.
                loadMore.loadComplete();
            }
        });
    }

    private void AddListItem() {
        // Each row gets one swipe menu with a single red "删除" item 63 units wide in Window.toPx
        // terms, with 16-size white text.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                deleteItem = new SwipeMenuItem(
                        mActivity);
                // set item background
                deleteItem.setBackground(new ColorDrawable(getResources()
                        .getColor(R.color.red)));
                // set item width
                deleteItem.setWidth(Window.toPx(63));
                // set item title
                deleteItem.setTitleSize(16);
                deleteItem.setTitle("删除");

                // set item title color
                deleteItem.setTitleColor(Color.WHITE);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        // listen for menu item click events
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItem(int position, SwipeMenu menu) {
            }

            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                switch (index) {
                    case 0:
                        // Index 0 is the only item the creator adds; the title check confirms it
                        // is the delete item before calling Del.
                        if (deleteItem.getTitle().toString().equals("删除")) {
                            // The id is read by position at tap time, and the same position is
                            // passed on so Del can remove that index once the server confirms.
                            Del(messageNoticesList.get(position).getId(),
                                    position);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 删除信息
     */
    private void Del(String id, final int position) {
        // The row is removed locally only after the server reports success, so a rejected delete
        // leaves the list unchanged.
        waitDialog.show();
        UserBo.messageDel(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    messageNoticesList.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Notice type picks the target. Any type not listed below does nothing.
                String type = messageNoticesList.get(i).getNoticeType().getNoticeType();
                Intent intent = new Intent();
                switch (type) {
                    // The four group-related types open GroupActivity with the notice id as the
                    // "id" extra, under request code 1.
                    case "apply":
                        intent.setClass(mActivity, GroupActivity.class);
                        intent.putExtra("id", messageNoticesList.get(i).getNoticeId());
                        // The read flag is changed only in memory; the row icon updates when
                        // onActivityResult redraws the list.
                        messageNoticesList.get(i).setIsRead("y");
                        startActivityForResult(intent, 1);
                        break;
                    case "applyreply":
                        intent.setClass(mActivity, GroupActivity.class);
                        intent.putExtra("id", messageNoticesList.get(i).getNoticeId());
                        messageNoticesList.get(i).setIsRead("y");
                        startActivityForResult(intent, 1);
                        break;
                    case "invitation":
                        intent.setClass(mActivity, GroupActivity.class);
                        intent.putExtra("id", messageNoticesList.get(i).getNoticeId());
                        messageNoticesList.get(i).setIsRead("y");
                        startActivityForResult(intent, 1);
                        break;
                    case "publishinvitation":
                        intent.setClass(mActivity, GroupActivity.class);
                        intent.putExtra("id", messageNoticesList.get(i).getNoticeId());
                        messageNoticesList.get(i).setIsRead("y");
                        startActivityForResult(intent, 1);
                        break;
                    // Refund and cancel notices open OrderDetailActivity with request code 2. The
                    // intent carries no extra; the notice id goes into BaseApplication's orderId
                    // instead, so it is set before the activity starts.
                    case "orderrefund":
                        intent.setClass(mActivity, OrderDetailActivity.class);
                        BaseApplication.getInstance().orderId = messageNoticesList.get(i).getNoticeId();
                        messageNoticesList.get(i).setIsRead("y");
                        startActivityForResult(intent, 2);
                        break;
                    case "ordercancel":
                        intent.setClass(mActivity, OrderDetailActivity.class);
                        BaseApplication.getInstance().orderId = messageNoticesList.get(i).getNoticeId();
                        messageNoticesList.get(i).setIsRead("y");
                        startActivityForResult(intent, 2);
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes only redraw the list so rows marked read show the read icon. Any
        // other result code skips the redraw.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with RESULT_OK and returns false, so super.onKeyDown is not reached for
        // this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messageNoticesList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId both return the position; rows are read from
            // messageNoticesList by index rather than through getItem.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses the recycled row and its ViewHolder tag, so findViewById runs only when a row
            // view is first inflated.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_list_message, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // An isRead value of "y" shows the read icon; any other value shows unread.
            if (messageNoticesList.get(i).getIsRead().equals("y")) {
                viewHolder.img_state.setImageResource(R.mipmap.ic_read);
            } else {
                viewHolder.img_state.setImageResource(R.mipmap.ic_unread);
            }

            viewHolder.tv_title.setText(messageNoticesList.get(i).getNoticeType().getTitle());
            viewHolder.tv_content.setText(messageNoticesList.get(i).getContent());
            // Both times are millisecond counts held as strings. Whole hours of age come from
            // (systemTime - createTime) / 1000 / 3600 with integer division. E.g. a gap of
            // 5,400,000 ms gives 1, shown as "1小时前"; under 3,600,000 ms gives 0, shown as "刚刚"; 24
            // or more hours shows the creation month and day via TimeUtil.
            Long createTime = Long.valueOf(messageNoticesList.get(i).getCreateTime());
            Long systemTime = Long.valueOf(message.getSystemTime());
            Long hour = (systemTime - createTime) / 1000 / 3600;
            if (hour < 1) {
                viewHolder.tv_time.setText("刚刚");
            } else if (hour >= 1 && hour < 24) {
                viewHolder.tv_time.setText(hour + "小时前");
            } else {
                viewHolder.tv_time.setText(TimeUtil.getDateToStringMonthDay(createTime));
            }

            return view;
        }


        class ViewHolder {
            ImageView img_state;
            TextView tv_title, tv_content, tv_time;

            public ViewHolder(View view) {
                img_state = view.findViewById(R.id.img_state);
                tv_title = view.findViewById(R.id.tv_title);
                tv_content = view.findViewById(R.id.tv_content);
                tv_time = view.findViewById(R.id.tv_time);
            }
        }
    };

}
