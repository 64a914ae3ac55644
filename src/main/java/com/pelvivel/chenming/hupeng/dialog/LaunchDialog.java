/*
 * Centered dialog showing a caller-supplied title and message, closed by an icon or by btn_no.
 * btn_no also reports an "onlybuy" completion for the order id held in BaseApplication through
 * UserBo.buyDone, with a WaitDialog shown until the callback. initData fills the texts and can run
 * at any time after construction, because the views are already bound when the constructor wires
 * their listeners.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

public class LaunchDialog extends GeekDialog {

    @FindViewById(id = R.id.tv_title)
    private TextView tv_title;
    @FindViewById(id = R.id.tv_content)
    private TextView tv_content;
    @FindViewById(id = R.id.btn_yes)
    public Button btn_yes;
    @FindViewById(id = R.id.btn_no)
    Button btn_no;
    @FindViewById(id = R.id.img_cancel)
    private ImageView img_cancel;
    private WaitDialog waitDialog;

    public LaunchDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_launch, Window.toPx(286), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setAnimations(R.style.DialogAnimCenter);
        setGravity(Gravity.CENTER);

        initView();
        intiClick();
    }


    private void initView() {

        waitDialog = new WaitDialog(mActivity);

    }


    private void intiClick() {
        btn_no.setOnClickListener(clicklistener);
        btn_yes.setOnClickListener(clicklistener);
        img_cancel.setOnClickListener(clicklistener);

    }


    /**
     * Both branches dismiss; btn_no also sends the purchase call after the dialog is gone, relying
     * on the separate WaitDialog for feedback.
     */
    private android.view.View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_cancel:
                    LaunchDialog.this.dismiss();
                    break;
                case R.id.btn_no:
                    LaunchDialog.this.dismiss();
                    OnlyBuy();
                    break;
                default:
                    break;
            }
        }
    };


    private void OnlyBuy() {
        waitDialog.show();
        // The order id is read from the application singleton at call time, so it must be set
        // before btn_no is tapped. Success shows nothing; only a failure prints an error.
        UserBo.buyDone(BaseApplication.getInstance().orderId, "onlybuy", "", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (!result.isSuccess()) {
                    result.printErrorMsg();
                }


            }
        });

    }

    /**
     * Sets the texts directly on the bound views, so it may be called before or after show().
     */
    public void initData(String title, String content) {
        this.tv_title.setText(title);
        this.tv_content.setText(content);

    }
}
