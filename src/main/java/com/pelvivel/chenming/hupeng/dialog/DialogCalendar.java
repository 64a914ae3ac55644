/*
 * Shows a month calendar of the project's stock in a centered dialog, pages it with prev and next,
 * and lets the user tap a day. A CalendarAdapter both draws the grid and holds the selection: a
 * tap is passed to select, which ignores days without places. The stock is requested once from the
 * constructor, and the chosen date is read back through getDate.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.adapter.CalendarAdapter;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.entity.Calendar;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 日历选择: a month calendar of the project's available dates (BaseApplication.projectId), with
 * the places left per day. Only days with places left can be picked. btn_commit's listener is
 * set by the caller, which reads getDate and dismisses the dialog.
 */
public class DialogCalendar extends GeekDialog {

    @FindViewById(id = R.id.btn_commit)
    public Button btn_commit;
    @FindViewById(id = R.id.tv_month)
    private TextView tv_month;
    @FindViewById(id = R.id.tv_prev)
    private TextView tv_prev;
    @FindViewById(id = R.id.tv_next)
    private TextView tv_next;
    @FindViewById(id = R.id.gridView)
    private GridView gridView;

    private CalendarAdapter adapter;

    public DialogCalendar(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_calendar, Window.toPx(320), LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        adapter = new CalendarAdapter(mActivity, tv_month);
        gridView.setAdapter(adapter);
        // The request is sent from the constructor with no wait dialog, so the grid first shows
        // every day gray and is redrawn by setStock when the response arrives; each new dialog
        // fetches again.
        initData();
        initListener();
    }

    // 得到可用日历
    private void initData() {
        UserBo.calendar(BaseApplication.getInstance().projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    adapter.setStock(result.getListObj(Calendar.class));
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        tv_prev.setOnClickListener(clickListener);
        tv_next.setOnClickListener(clickListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a blank cell or a day without places changes nothing; a tap on another
                // open day moves the selection, and there is no way to clear it.
                adapter.select(position);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only tv_prev and tv_next use this listener, so any id other than tv_prev moves
            // forward.
            adapter.move(v.getId() == R.id.tv_prev ? -1 : 1);
        }
    };

    /**
     * The chosen date "yyyy-MM-dd", or null when none is chosen.
     */
    public String getDate() {
        // The selection survives paging: a day picked in one month is still returned after moving
        // to another month, though it is only highlighted in its own month.
        return adapter.getSelected();
    }
}
