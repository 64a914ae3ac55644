/*
 * Edits the user's signature: text passed in by the caller prefills the field, the save button
 * sends it to the server, and only after a successful reply does the screen return the text under
 * "signature" with RESULT_OK and finish. On failure the screen stays open and the error is
 * printed.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

public class UserSignature extends BaseActivity {

    @FindViewById(id = R.id.et_signature)
    private EditText et_signature;
    private WaitDialog waitDialog;
    /**
     * Initial text from the launching intent; when null or empty the field keeps its layout text.
     */
    private String signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiry_update_signature);
        signature = getIntent().getStringExtra("signature");
        initBar();
        initView();
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.WHITE);
        bar_title.setText("个性签名");
        bar_right.setText("保存");
        waitDialog = new WaitDialog(mActivity);
        if (!TextUtils.isEmpty(signature)) {
            et_signature.setText(signature);
        }
    }

    /**
     * Sends the field's current text and, on success, reads the field again in the callback, so
     * the returned text is whatever it holds when the reply arrives.
     */
    private void initData() {
        waitDialog.show();
        UserBo.updateSign(et_signature.getText().toString(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    PrintUtil.toastMakeText("修改成功");
                    Intent intent = new Intent();
                    intent.putExtra("signature", et_signature.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        bar_right.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    // Finishes without setting a result, so the launching screen gets
                    // RESULT_CANCELED and its RESULT_OK branch does not run.
                    finish();
                    break;
                case R.id.bar_right:
                    initData();
                    break;
                default:
                    break;
            }
        }
    };

}
