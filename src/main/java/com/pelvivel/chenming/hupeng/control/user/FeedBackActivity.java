/*
 * Collects a free-text feedback message and an optional mobile number, and sends both to the
 * server through UserBo.feedBack. onCreate sets the layout and then runs initBar, initView and
 * initListener in that order. A text watcher keeps tv_length showing how many of 150 characters
 * remain. The bar's right button submits: the wait dialog is shown before the request and
 * dismissed when the callback arrives, and the activity closes after a successful reply.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity {

    @FindViewById(id = R.id.et_feedback)
    private EditText et_feedback;

    @FindViewById(id = R.id.et_mobile)
    private EditText et_mobile;

    @FindViewById(id = R.id.tv_length)
    private TextView tv_length;

    private WaitDialog waitDialog;
    /**
     * Only the counter reads this value, as the start value and as the base the current length is
     * subtracted from.
     */
    private final int MaxLength = 150;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // initBar runs before initView and initListener because both of them write to or attach
        // listeners on the bar views.
        initBar();
        initView();
        initLinstener();
    }

    private void initView() {
        bar_title.setText("意见反馈");
        bar_right.setText("提交");
        // Created here, before any listener is attached, so Submit always finds a dialog to show.
        waitDialog = new WaitDialog(mActivity);
    }

    private void initLinstener() {
        bar_left.setOnClickListener(onClickListener);
        bar_right.setOnClickListener(onClickListener);
        et_feedback.addTextChangedListener(textWatcher);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty box shows the full 150; otherwise the count is 150 minus the length, so 40
            // typed characters show "110".
            if (TextUtils.isEmpty(s)) {
                tv_length.setText("" + MaxLength);
            } else {
                tv_length.setText(MaxLength - s.length() + "");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bar_left:
                    FeedBackActivity.this.finish();
                    break;
                case R.id.bar_right:
                    // An empty message makes the click do nothing, with no toast; the mobile field
                    // is not checked, so it may be sent empty.
                    if (!TextUtils.isEmpty(et_feedback.getText().toString())) {
                        Submit();
                    }
                    break;
            }
        }
    };


    /**
     * 提交
     */
    private void Submit() {
        waitDialog.show();
        UserBo.feedBack(et_mobile.getText().toString(),
                et_feedback.getText().toString(),
                new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        // Dismissed first, so the dialog closes whether the server accepts or
                        // rejects the feedback.
                        FeedBackActivity.this.waitDialog.dismiss();
                        if (result.isSuccess()) {
                            // The box is cleared and a toast shown before finishing; on rejection
                            // the screen stays open with the text kept for another try.
                            FeedBackActivity.this.et_feedback.setText("");
                            PrintUtil.toastMakeText("反馈成功");
                            FeedBackActivity.this.finish();
                        } else {
                            result.printErrorMsg();
                        }
                    }
                });
    }



}
