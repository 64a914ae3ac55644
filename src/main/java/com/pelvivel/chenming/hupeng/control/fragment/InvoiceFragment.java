/*
 * Collects an invoice request for the current order and submits it. One TextWatcher on all six
 * fields enables the submit button only when company name, amount, receiver, phone and address are
 * non-empty; the remark field et_text is optional. On submit the entered amount is checked against
 * the "fee" extra of the host activity's intent, then UserBo.invoice sends the fields with
 * BaseApplication's orderId. Success sets RESULT_OK and finishes the host, a result the
 * paid-orders list answers by reloading when it started the screen with request code 1.
 */
package com.pelvivel.chenming.hupeng.control.fragment;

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
import com.eldetec.android.geek.GeekFragmentActivity;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class InvoiceFragment extends BaseFragment {

    @FindViewById(id = R.id.et_companyName)
    private EditText et_companyName;
    @FindViewById(id = R.id.et_money)
    private EditText et_money;
    @FindViewById(id = R.id.et_text)
    private EditText et_text;
    @FindViewById(id = R.id.et_recevier)
    private EditText et_recevier;
    @FindViewById(id = R.id.et_recevierPhone)
    private EditText et_recevierPhone;
    @FindViewById(id = R.id.et_recevierAdr)
    private EditText et_recevierAdr;

    @FindViewById(id = R.id.btn_submit)
    private Button btn_submit;
    private WaitDialog waitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = setContentView(inflater, R.layout.fragment_invoice,
                container);
        initView();
        initListener();
        return view;
    }

    private void initView() {
        waitDialog=new WaitDialog(mActivity);
    }

    private void initListener() {
        // The same watcher recomputes the button state from all fields whenever any one of them
        // changes.
        et_companyName.addTextChangedListener(textWatcher);
        et_money.addTextChangedListener(textWatcher);
        et_text.addTextChangedListener(textWatcher);
        et_recevier.addTextChangedListener(textWatcher);
        et_recevierPhone.addTextChangedListener(textWatcher);
        et_recevierAdr.addTextChangedListener(textWatcher);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are parsed as doubles and the request goes ahead when amount ≤ fee:
                // with fee "200", amount "150" submits and "250" shows the toast. The button is
                // only clickable with a non-empty amount.
                if (Double.valueOf(mActivity.getIntent().getStringExtra("fee"))<Double.valueOf(et_money.getText().toString()))
                {
                    PrintUtil.toastMakeText("发票金额填写有误，请少于或等于消费金额并填写整数金额");
                }else{

                    waitDialog.show();
                    // orderId comes from BaseApplication, set by the screen that opened this one;
                    // the fixed "company" argument is sent alongside the typed fields.
                    UserBo.invoice(BaseApplication.getInstance().orderId,
                            "company", et_companyName.getText().toString(),
                            et_text.getText().toString(), et_recevier
                                    .getText().toString(), et_recevierPhone
                                    .getText().toString(), et_recevierAdr.getText()
                                    .toString(), et_money.getText().toString(),
                            new NewResultCallBack() {

                                @Override
                                public void onResultSuccess(int what,
                                                            Result result) {
                                    // The dialog closes before the outcome is checked, so it
                                    // closes on failure too; a failure only prints the error
                                    // message and leaves the form open.
                                    waitDialog.dismiss();

                                    if (result.isSuccess()) {
                                        Intent intent = new Intent();
                                        mActivity.setResult(
                                                GeekFragmentActivity.RESULT_OK,
                                                intent);
                                        mActivity.finish();
                                    } else {
                                        result.printErrorMsg();
                                    }
                                }
                            });
                }

            }
        });

        // Must follow setOnClickListener, which makes a view clickable; this starts the button
        // disabled until the watcher sees all required fields.
        btn_submit.setClickable(false);

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // et_text is not checked, so an empty remark still enables submit.
            if (!TextUtils.isEmpty(et_companyName.getText().toString())
                    && !TextUtils.isEmpty(et_money.getText().toString())
                    && !TextUtils.isEmpty(et_recevier.getText().toString())
                    && !TextUtils.isEmpty(et_recevierPhone.getText().toString())
                    && !TextUtils.isEmpty(et_recevierAdr.getText().toString())
                    ) {
                // Clickability and background change together so the button looks disabled exactly
                // when it is.
                btn_submit.setClickable(true);
                btn_submit.setBackgroundResource(R.drawable.bg_login_button);
            } else {
                btn_submit.setClickable(false);
                btn_submit
                        .setBackgroundResource(R.drawable.bg_edit_nickname);
            }
        }
    };
}
