/*
 * Collects invoice details for an order and submits them through UserBo.invoice, closing the host
 * activity with RESULT_OK once the server accepts them. One shared TextWatcher is attached to six
 * input fields and, after every edit, re-checks five of them to switch the submit button between
 * clickable and not, with a matching background. On click, the entered amount is compared with the
 * "fee" extra from the host activity's intent, and a toast is shown instead of submitting when the
 * amount is larger. The order id is read from BaseApplication's shared orderId field, so that
 * field must be set before this screen is used.
 */
package com.pelvivel.chenming.hupeng.control.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.BaseFragment;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class PersonalFragment extends BaseFragment {

    @FindViewById(id = R.id.et_money)
    private EditText et_money;
    @FindViewById(id = R.id.btn_submit)
    private Button btn_submit;
    @FindViewById(id = R.id.et_Name)
    private EditText et_Name;
    @FindViewById(id = R.id.et_recevier)
    private EditText et_recevier;
    @FindViewById(id = R.id.et_recevierPhone)
    private EditText et_recevierPhone;
    @FindViewById(id = R.id.et_recevierAdr)
    private EditText et_recevierAdr;
    @FindViewById(id = R.id.et_text)
    private EditText et_text;

    private WaitDialog waitDialog;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listeners set up below use the view fields, so they are attached only after the
        // layout has been set.
        View view = setContentView(inflater, R.layout.fragment_personal, container);
        initView();
        initListener();
        return view;
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
    }

    private void initListener() {
        et_Name.addTextChangedListener(textWatcher);
        et_money.addTextChangedListener(textWatcher);
        et_text.addTextChangedListener(textWatcher);
        et_recevier.addTextChangedListener(textWatcher);
        et_recevierPhone.addTextChangedListener(textWatcher);
        et_recevierAdr.addTextChangedListener(textWatcher);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断发票金额是否大于消费金额
                if (Double.valueOf(mActivity.getIntent().getStringExtra("fee")) <  Double.valueOf((et_money.getText().toString()))) {
                    PrintUtil.toastMakeText("发票金额填写有误，请少于或等于消费金额并填写整数金额");
                    return;
                }

                waitDialog.show();
                // Arguments in order are: order id, the fixed kind "user", name, content,
                // receiver, receiver phone, receiver address and amount. The wait dialog shown
                // just before is dismissed first thing in the callback.
                UserBo.invoice(BaseApplication.getInstance().orderId, "user", et_Name.getText().toString(), et_text.getText().toString(), et_recevier.getText().toString(), et_recevierPhone.getText().toString(), et_recevierAdr.getText().toString(), et_money.getText().toString(), new NewResultCallBack() {
                    @Override
                    public void onResultSuccess(int what, Result result) {
                        waitDialog.dismiss();
                        if (result.isSuccess()) {
                            Intent intent = new Intent();
                            //设置返回数据
                            mActivity.setResult(Activity.RESULT_OK, intent);
                            //关闭Activity
                            mActivity.finish();
                        } else {
                            // On a failed result the screen stays open with the entered values, so
                            // the user can correct them and submit again.
                            result.printErrorMsg();
                        }
                    }
                });
            }
        });
        // The button starts unclickable, and only the text watcher makes it clickable again once
        // every required field has text.
        btn_submit.setClickable(false);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The content field et_text is watched but not required. isEmpty only checks length,
            // so a field holding only spaces counts as filled.
            if (!TextUtils.isEmpty(et_Name.getText().toString())
                    && !TextUtils.isEmpty(et_money.getText().toString())
                    && !TextUtils.isEmpty(et_recevier.getText().toString())
                    && !TextUtils.isEmpty(et_recevierPhone.getText().toString())
                    && !TextUtils.isEmpty(et_recevierAdr.getText().toString())) {
                btn_submit.setClickable(true);
                btn_submit.setBackgroundResource(R.drawable.bg_login_button);
            } else {
                btn_submit.setClickable(false);
                btn_submit.setBackgroundResource(R.drawable.bg_edit_nickname);
            }
        }
    };
}
