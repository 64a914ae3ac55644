/*
 * Shows a paged list of activities fetched through UserBo.newAct, where pull-to-refresh reloads
 * the first page and scrolling to the bottom appends the next page. initView creates the list and
 * attaches the adapter, then initData shows a wait dialog and loads page 0. The refresh and
 * load-more handlers share pageNum as the index of the next page to request. The adapter labels
 * each row's release time relative to currtentDate, a numeric form of today's date computed in
 * onCreate. Tapping a row starts NewDetailActivity with that row's id, theme fields, share text
 * and, when present, its project id.
 */
package com.pelvivel.chenming.hupeng.control.group;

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
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.NewAct;
import com.pelvivel.chenming.hupeng.utils.DateTimeUtil;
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

/**
 * "精彩活动"列表页
 */

public class NewActivity extends BaseActivity {

    /**
     * Rows shown by the adapter; the first load and refresh replace them all, while load-more
     * appends to them.
     */
    private ArrayList<NewAct> list;
    /**
     * Zero-based index of the next page to request: the first load and refresh fetch page 0 and
     * then set this to 1, and each successful load-more increments it, so a failed load-more asks
     * for the same page again next time.
     */
    private int pageNum = 0;
    /**
     * Today's date as a number, set once in onCreate; getView compares it with each release time's
     * numeric date and reads its first four digits as the current year.
     */
    private long currtentDate = 0;


    @FindViewById(id = R.id.pull_to_refresh)
    private PtrClassicFrameLayout pullToRefreshLayout;
    @FindViewById(id = R.id.listView)
    private LoadMoreListView listView;


    /**
     * Shown only during the first load, though the refresh callback also dismisses it.
     */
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


    /**
     * Reads list directly, so list has to be created before this adapter is attached in initView.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position rather than the row; the click listener reads rows from list
            // instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_new_act, null);
                viewHolder=new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows without a release time hide the label, and because row views are recycled the
            // other branch sets it visible again.
            if (!TextUtils.isEmpty(list.get(position).getReleaseTime())){


                    // The release time must be a numeric string, otherwise Long.valueOf throws
                    // NumberFormatException.
                    long createTime = Long.valueOf(list.get(position).getReleaseTime());     //活动发布的时间
                    String nowTime = "" + currtentDate;
                    int year = Integer.valueOf(nowTime.substring(0, 4));       //当前时间的年
                    int createYear = Integer.valueOf(TimeUtil.getDateToStringNumeric(createTime).substring(0, 4));    //活动发布的年
                    // The branches are tried in order on the numeric day difference: 1 gives the
                    // yesterday label, 0 the today label and 2 the day-before-yesterday label,
                    // each with the hour. For example, a release day number two below currtentDate
                    // shows the third label. Any other difference goes to the year test, which
                    // shows the full date when the year differs and month, day and time otherwise.
                    if (currtentDate - Long.valueOf(TimeUtil.getDateToStringNumeric(createTime)) == 1) {
                        viewHolder.timeTv.setText("昨天 " + TimeUtil.getDateToStringHour(createTime));
                    } else if (currtentDate == Long.valueOf(TimeUtil.getDateToStringNumeric(createTime))) {
                        viewHolder.timeTv.setText("今天 " + TimeUtil.getDateToStringHour(createTime));
                    } else if (currtentDate - Long.valueOf(TimeUtil.getDateToStringNumeric(createTime)) == 2) {
                        viewHolder.timeTv.setText("前天 " + TimeUtil.getDateToStringHour(createTime));
                    } else if (year != createYear) {
                        viewHolder.timeTv.setText(TimeUtil.getDateToStringYearMonthDay(createTime));
                    } else {
                        viewHolder.timeTv.setText(TimeUtil.getDateToStringMonthDayTime(createTime));
                    }
                    viewHolder.timeTv.setVisibility(View.VISIBLE);
            }else{
                viewHolder.timeTv.setVisibility(View.GONE);
            }

            GeekBitmap.display(viewHolder.img_act, Window.toPx(2), list.get(position).getPhoto());
            return convertView;
        }

        // Keeps the two child views of a recycled row so findViewById runs only when the row is
        // first inflated.
        class ViewHolder {
            ImageView img_act;
            TextView timeTv;

            public ViewHolder(View view) {
                this.img_act = view.findViewById(R.id.img_act);
                this.timeTv = view.findViewById(R.id.timeTv);
            }
        }
    };


    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent newDetailIntent = new Intent();
            newDetailIntent.setClass(mActivity, NewDetailActivity.class);
            newDetailIntent.putExtra(
                    "id",list.get(i).getId());
            // projectId is added only when it is non-empty; the detail page hides its route button
            // when this extra is missing.
            if (!TextUtils.isEmpty(list.get(i).getProjectId())){
                newDetailIntent.putExtra(
                        "projectId", list.get(i).getProjectId());
            }
            newDetailIntent.putExtra(
                    "share", list.get(i).getShare());
            newDetailIntent.putExtra(
                    "theme", list.get(i).getTheme());
            newDetailIntent.putExtra(
                    "otherTheme", list.get(i).getOtherTheme());
            startActivity(newDetailIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newact);
        initBar();

        // Built from DateTimeUtil's year, month and day so that it can be compared with the
        // numeric dates from TimeUtil.getDateToStringNumeric used in getView.
        currtentDate = Long.valueOf(DateTimeUtil.getYear() +
                DateTimeUtil.getMonth() + DateTimeUtil.getDay());

        initView();
        initData();
        initListener();
    }

    private void initView() {
        bar_title.setText("精彩活动");

        waitDialog = new WaitDialog(mActivity);
        // list must exist before setAdapter because the adapter's getCount reads its size.
        list = new ArrayList<>();
        listView.setAdapter(adapter);

        // Keeps sideways swipes from starting a pull-to-refresh.
        pullToRefreshLayout.disableWhenHorizontalMove(true);
        // 刷新
        pullToRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // RefreshData only sends the request, so refreshComplete closes the pull indicator
                // at once rather than when the data arrives.
                RefreshData();
                frame.refreshComplete();
            }
        });
        //上拉加载
        listView.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(DefaultLoadMore loadMoreView) {
                upLoadMore(loadMoreView);
            }
        });
    }

    private void RefreshData() {
        // Always requests page 0; on success it replaces the list and resets pageNum to 1 so the
        // next load-more fetches page 1.
        UserBo.newAct("" + 0, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    pageNum = 1;
                    list.clear();
                    list.addAll(result.getListObj(NewAct.class));
                    adapter.notifyDataSetChanged();
                } else {
                    result.printErrorMsg();
                }
            }
        });

    }


    private void upLoadMore(final DefaultLoadMore loadMoreView) {
        // Requests the current pageNum, which advances only when the request succeeds.
        UserBo.newAct("" + pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    list.addAll(result.getListObj(NewAct.class));
                    adapter.notifyDataSetChanged();
                    pageNum++;
                }else if (!TextUtils.isEmpty(result.getErrorMsg())){
                    // An error message containing the no-data text means there are no more pages,
                    // so the user sees a toast instead of the printed error.
                    if ( result.getErrorMsg().contains("暂无数据")){
                        PrintUtil.toastMakeText("疼疼疼，拉不下去了QuQ");
                    }else {
                        result.printErrorMsg();
                    }
                }else {
                    result.printErrorMsg();
                }
                // Runs on every outcome so that the load-more footer is released even after an
                // error.
                loadMoreView.loadComplete();
            }
        });
    }

    private void initData() {
        // The callback dismisses this dialog whether or not the request succeeded.
        waitDialog.show();
        // pageNum is still 0 at this point, so this call fetches the first page.
        UserBo.newAct("" + pageNum, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    pageNum = 1;
                    list.clear();
                    list.addAll(result.getListObj(NewAct.class));
                    adapter.notifyDataSetChanged();
                }else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        listView.setOnItemClickListener(itemClickListener);
    }
}
