/*
 * Shows a read-only month calendar of the current project's stock, with the places left per day. A
 * CalendarAdapter bound to tv_month renders the grid and writes the month title, tv_prev and
 * tv_next page it one month at a time, and a single request loads the stock under a wait dialog.
 * No item click listener is set, so days cannot be selected here.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.adapter.CalendarAdapter;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Calendar;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 可用日历: the current project's available dates month by month, with the places left per day.
 */
public class CalendarActivity extends BaseActivity {
    @FindViewById(id = R.id.tv_month)
    private TextView tv_month;
    @FindViewById(id = R.id.tv_prev)
    private TextView tv_prev;
    @FindViewById(id = R.id.tv_next)
    private TextView tv_next;
    @FindViewById(id = R.id.gridView)
    private GridView gridView;

    private CalendarAdapter adapter;
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        initBar();
        bar_title.setText("可用日历");
        bar_right.setVisibility(View.GONE);
        // The adapter writes the month title into tv_month when built and on every move, so
        // tv_month must already be bound here.
        adapter = new CalendarAdapter(mActivity, tv_month);
        gridView.setAdapter(adapter);
        waitDialog = new WaitDialog(mActivity);
        bar_left.setOnClickListener(clickListener);
        tv_prev.setOnClickListener(clickListener);
        tv_next.setOnClickListener(clickListener);
        // Runs last because its callback uses both the adapter and waitDialog created above.
        initData();
    }

    private void initData() {
        waitDialog.show();
        // The project id is read at request time; paging with move only redraws from the stock
        // already loaded, and no request is made per month.
        UserBo.calendar(BaseApplication.getInstance().projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                // Dismissed before the result is checked, so a failed response also closes the
                // dialog.
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // setStock sums remained per date across entries, so each remained must be
                    // integer text.
                    adapter.setStock(result.getListObj(Calendar.class));
                } else {
                    // On failure the grid keeps no stock: every day is gray with no count.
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
                    finish();
                    break;
                case R.id.tv_prev:
                    // Calendar.add rolls across years, so moving back from January shows December
                    // of the previous year.
                    adapter.move(-1);
                    break;
                case R.id.tv_next:
                    adapter.move(1);
                    break;
            }
        }
    };
}
