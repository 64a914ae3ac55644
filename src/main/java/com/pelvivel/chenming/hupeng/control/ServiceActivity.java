/*
 * Shows service details for the current project and links to policy pages and a calendar. onCreate
 * fetches a Service record with UserBo.service. addView then fills a vertical list with one image
 * per semicolon-separated content URL and loads a separate service picture. Row taps open
 * WebViewActivity with a WHAT code that picks the page, or open CalendarActivity.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.group.CalendarActivity;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Service;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

public class ServiceActivity extends BaseActivity {
    @FindViewById(id = R.id.layout_exit)
    private RelativeLayout layout_exit;
    @FindViewById(id = R.id.layout_safe)
    private RelativeLayout layout_safe;
    @FindViewById(id = R.id.layout_paitner)
    private RelativeLayout layout_paitner;
    @FindViewById(id = R.id.layout_service)
    private LinearLayout layout_service;

    @FindViewById(id = R.id.img_content)
    private ImageView img_content;
    @FindViewById(id = R.id.layout_calendar)
    private RelativeLayout layout_calendar;
    private WaitDialog waitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        initBar();
        initView();
        initData();
        initListener();
    }

    private void initView() {

        bar_title.setText("服务细节");
        // Created here because initData, which runs next, shows it immediately.
        waitDialog = new WaitDialog(mActivity);
    }

    private void initData() {
        // The dialog is dismissed on both outcomes; on failure the list keeps whatever it already
        // showed.
        waitDialog.show();
        UserBo.service(BaseApplication.getInstance().projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    addView(result.getObj(Service.class));
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void addView(Service service) {
        // Split on ";", so "a.jpg;b.jpg" gives two rows and an empty string gives one row with an
        // empty URL.
        String[] content = service.getContentPicture().split(";");
        // Clearing first keeps repeated loads from stacking duplicate rows.
        layout_service.removeAllViews();
        for (int i = 0; i < content.length; i++) {
            layout_service.addView(ServiceView(content, i));
        }
        // The third argument is 10 dp converted to pixels by Window.toPx, the same value each list
        // row uses.
        GeekBitmap.display(img_content, service.getServicePicture(), Window.toPx(10));
    }

    private View ServiceView(String[] content, int i) {
        // Inflated with a null parent, so the row layout's own root layout_ attributes are not
        // applied and the list gives the row default params.
        View view = mInflater.inflate(R.layout.item_listview_content, null);
        // This local shadows the field of the same name; each row loads into its own image view.
        ImageView img_content = view.findViewById(R.id.img_content);
        GeekBitmap.display(img_content, content[i], Window.toPx(10));
        return view;
    }

    private void initListener() {
        layout_exit.setOnClickListener(clickListener);
        layout_safe.setOnClickListener(clickListener);
        layout_paitner.setOnClickListener(clickListener);
        bar_left.setOnClickListener(clickListener);
        layout_calendar.setOnClickListener(clickListener);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One Intent is built per click and filled only by the branch that starts an activity.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.layout_exit:
                    intent.setClass(mActivity, WebViewActivity.class);
                    // These WHAT codes must match WebViewActivity: "2" is the unsubscribe page,
                    // "1" security and "0" company; CalendarActivity gets no extras.
                    intent.putExtra("WHAT", "2");
                    startActivity(intent);
                    break;
                case R.id.layout_safe:
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT", "1");
                    startActivity(intent);
                    break;
                case R.id.layout_paitner:
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT", "0");
                    startActivity(intent);
                    break;
                case R.id.layout_calendar:
                    intent.setClass(mActivity, CalendarActivity.class);
                    startActivity(intent);
                    break;
            }

        }
    };

}
