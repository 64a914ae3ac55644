/*
 * Booking screen where the user picks a date, then a time slot, then a specification from a
 * PickerView, and moves on to payment. initData fills the picker from UserBo.launch. Choosing a
 * date clears the time and builds a fresh DialogTime, and picking a slot fills tv_time. That text
 * change calls getNum, which reloads the specifications for that date and time. The pay button
 * passes the chosen specificationsId and inventoryId to PayActivity.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.DialogCalendar;
import com.pelvivel.chenming.hupeng.dialog.DialogTime;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Launch;
import com.pelvivel.chenming.hupeng.view.PickerView;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {
    @FindViewById(id = R.id.tv_date)
    private TextView tv_date;
    @FindViewById(id = R.id.tv_time)
    private TextView tv_time;
    @FindViewById(id = R.id.tv_policy)
    private TextView tv_policy;
    @FindViewById(id = R.id.tv_policy2)
    private TextView tv_policy2;
    @FindViewById(id = R.id.tv_policy3)
    private TextView tv_policy3;
    @FindViewById(id = R.id.tv_fee)
    private TextView tv_fee;
    @FindViewById(id = R.id.btn_toPay)
    private Button btn_toPay;
    @FindViewById(id = R.id.chooseDate)
    private LinearLayout chooseDate;
    @FindViewById(id = R.id.chooseTime)
    private LinearLayout chooseTime;
    /**
     * data, id and fee are parallel lists: index i holds the number, id and total fee of launch
     * item i, in the order PickerView.setData receives them.
     */
    private List<String> data;
    private List<String> fee;
    private List<String> id;
    @FindViewById(id = R.id.pickerView)
    private PickerView pickerView;
    private WaitDialog waitDialog;
    /**
     * Holds the specifications shown in the picker: initData appends to it, getNum clears it
     * first, and Add rebuilds the picker lists from it.
     */
    private ArrayList<Launch> launch;
    /**
     * Specification sent to PayActivity; Add sets it to the middle item, and a picker selection
     * reported through onSelectId replaces it.
     */
    private String specificationsId;
    private DialogCalendar dialogCaledar;
    /**
     * Null until a date is first set, because the tv_date watcher creates it; the chooseTime click
     * shows it only when tv_date has text.
     */
    private DialogTime dialogTime;
    /**
     * Id of the chosen DialogTime row, passed to PayActivity as inventoryId.
     */
    private String inventoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        initBar();
        initView();
        initData();
        initListener();
    }

    private PickerView.onSelectListener selectListener = new PickerView.onSelectListener() {
        @Override
        public void onSelectText(String text) {
        }

        @Override
        public void onSelectId(String text) {
            specificationsId = text;
        }

        @Override
        public void onSelectFee(String fee) {
            if (!TextUtils.isEmpty(fee)) {
                // A fee ending in ".00" loses that suffix, so "120.00" shows as "120", and an
                // empty fee leaves the label unchanged.
                tv_fee.setText("￥  " + fee.replace(".00", ""));
            }
        }
    };

    private void initData() {
        waitDialog.show();
        UserBo.launch(BaseApplication.getInstance().projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // Appends to launch, whereas getNum clears it first.
                    launch.addAll(result.getListObj(Launch.class));
                    Add();
                } else {
                    result.printErrorMsg();
                }
            }
        });


    }

    /**
     * Rebuilds all three picker lists from launch and pushes them to the picker even when launch
     * is empty, so stale entries go away. With items present it preselects the middle one at index
     * size / 2, e.g. 5 items give index 2 and 4 items also give index 2.
     */
    private void Add() {
        data = new ArrayList<>();
        fee = new ArrayList<>();
        id = new ArrayList<>();
        for (int i = 0; i < launch.size(); i++) {
            data.add(launch.get(i).getNumber());
            id.add(launch.get(i).getId());
            fee.add(launch.get(i).getTotalFee());
        }
        pickerView.setData(data, id, fee);
        // With no items, specificationsId and the fee label keep their earlier values.
        if (launch.isEmpty()) {
            return;
        }
        specificationsId = launch.get(launch.size() / 2).getId();
        if (!TextUtils.isEmpty(launch.get(launch.size() / 2).getTotalFee())) {
            tv_fee.setText("￥  " + launch.get(launch.size() / 2).getTotalFee().replace(".00", ""));
        }
    }

    private void initView() {
        bar_title.setText("立即预定");
        launch = new ArrayList<>();
        data = new ArrayList<>();
        id = new ArrayList<>();
        fee = new ArrayList<>();
        // Placeholder entries "1" to "5" fill the picker until Add replaces them with the reply to
        // initData.
        for (int i = 1; i < 6; i++) {
            data.add(i + "");
            id.add(i + "");
            fee.add(i + "");
        }
        pickerView.setData(data, id, fee);
        // Created here because initData shows waitDialog and initListener reads
        // dialogCaledar.btn_commit right after, which is why onCreate runs initView first.
        waitDialog = new WaitDialog(mActivity);
        dialogCaledar = new DialogCalendar(mActivity);

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Keeps the first five characters of the slot text, so a slot starting "09:00" gives
            // "09:00"; setting it fires the tv_time watcher that calls getNum.
            tv_time.setText(dialogTime.listData.get(position).getTimeQuantum().substring(0, 5));
            inventoryId = dialogTime.listData.get(position).getId();
            dialogTime.dismiss();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.chooseDate://dialogdate
                    dialogCaledar.show();
                    break;
                case R.id.btn_commit://ok
                    // An empty calendar date skips setText, so the date watcher does not reset the
                    // chosen time.
                    if (!TextUtils.isEmpty(dialogCaledar.getDate())) {
                        tv_date.setText(dialogCaledar.getDate());
                    }
                    dialogCaledar.dismiss();
                    break;
                case R.id.chooseTime://choose time
                    // The time dialog is built only once a date is set, so this check keeps it
                    // from being shown before it exists.
                    if (TextUtils.isEmpty(tv_date.getText().toString())) {
                        PrintUtil.toastMakeText("请选择日历时间");
                    } else {
                        dialogTime.show();
                    }
                    break;
                case R.id.tv_policy3:
                    Intent intent3 = new Intent();
                    intent3.setClass(mActivity, WebViewActivity.class);
                    // The three policy links differ only in the WHAT extra: tv_policy3 sends "0",
                    // tv_policy "1" and tv_policy2 "2".
                    intent3.putExtra("WHAT", "0");
                    startActivity(intent3);
                    break;
                case R.id.tv_policy:
                    Intent intent = new Intent();
                    intent.setClass(mActivity, WebViewActivity.class);
                    intent.putExtra("WHAT", "1");
                    startActivity(intent);
                    break;
                case R.id.tv_policy2:
                    Intent intent2 = new Intent();
                    intent2.setClass(mActivity, WebViewActivity.class);
                    intent2.putExtra("WHAT", "2");
                    startActivity(intent2);
                    break;
                case R.id.btn_toPay:
                    if (TextUtils.isEmpty(tv_date.getText().toString()) || TextUtils.isEmpty(tv_time.getText().toString())) {
                        PrintUtil.toastMakeText("请选择活动开始时间");
                    } else {
                        Intent intent5 = new Intent();
                        intent5.setClass(mActivity, PayActivity.class);
                        // Clears the application-wide orderId before opening PayActivity;
                        // finishing this screen afterwards means Back does not return to it.
                        BaseApplication.getInstance().orderId = "";
                        intent5.putExtra("specificationsId", specificationsId);
                        intent5.putExtra("inventoryId", inventoryId);
                        startActivity(intent5);
                        finish();
                    }
                    break;


            }
        }
    };

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        tv_policy.setOnClickListener(clickListener);
        tv_policy2.setOnClickListener(clickListener);
        tv_policy3.setOnClickListener(clickListener);
        chooseDate.setOnClickListener(clickListener);
        chooseTime.setOnClickListener(clickListener);
        pickerView.setOnSelectListener(selectListener);
        btn_toPay.setOnClickListener(clickListener);
        // The calendar's confirm button shares clickListener and is handled by its btn_commit
        // case.
        dialogCaledar.btn_commit.setOnClickListener(clickListener);

        tv_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the time from the date watcher also fires this, but the empty check
                // keeps it from requesting specifications.
                if (!TextUtils.isEmpty(tv_time.getText().toString())) {
                    getNum();
                }
            }
        });
        tv_date.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A new date voids the chosen slot, beginTime is stored on the application before
                // DialogTime is built, and the new dialog replaces the previous one and gets its
                // own listener.
                tv_time.setText("");
                BaseApplication.getInstance().beginTime = tv_date.getText().toString();
                dialogTime = new DialogTime(mActivity);
                dialogTime.listView.setOnItemClickListener(itemClickListener);
            }
        });
    }

    private void getNum() {
        waitDialog.show();
        // Requests specifications for the chosen date and time with seconds appended, so "09:00"
        // is sent as "09:00:00".
        UserBo.specificationsByTime(BaseApplication.getInstance().projectId, tv_date.getText().toString(), tv_time.getText().toString() + ":00", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    // Replaces the previous list instead of appending to it before Add rebuilds
                    // the picker.
                    launch.clear();
                    launch.addAll(result.getListObj(Launch.class));
                    Add();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


}
