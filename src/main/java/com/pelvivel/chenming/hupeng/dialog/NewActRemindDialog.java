/*
 * Centered picture popup announcing a NewAct; Data() supplies the activity and loads its photo.
 * Tapping the picture or the close icon dismisses the dialog and tells the server through
 * UserBo.iknowAct that the user has seen the activity. Only the picture tap, once that call
 * succeeds, opens NewDetailActivity with the activity's fields as extras. Data() must run before
 * either tap, because the acknowledgement reads newAct.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.group.NewDetailActivity;
import com.pelvivel.chenming.hupeng.entity.NewAct;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

public class NewActRemindDialog extends GeekDialog {


    @FindViewById(id = R.id.img_cancel)
    private ImageView img_cancel;
    @FindViewById(id = R.id.img_pic)
    private ImageView img_pic;

    /**
     * Set only by Data(); null until then.
     */
    private NewAct newAct;

    public NewActRemindDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_new_act, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        setGravity(Gravity.CENTER);

        initView();
        intiClick();
    }


    private void initView() {


    }


    private void intiClick() {
        img_pic.setOnClickListener(clicklistener);
        img_cancel.setOnClickListener(clicklistener);

    }


    private android.view.View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_cancel:
                    NewActRemindDialog.this.dismiss();
                    acknowledgeAct(false);
                    break;

                case R.id.img_pic:
                    NewActRemindDialog.this.dismiss();
                    acknowledgeAct(true);


                    break;

                default:
                    break;
            }
        }
    };

    /**
     * openDetail tells the picture tap from the close tap; the detail screen starts only in the
     * success branch, so a failed acknowledgement prints an error instead of opening it.
     */
    private void acknowledgeAct(final boolean openDetail) {
        UserBo.iknowAct(newAct.getId(), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    if (openDetail) {
                        Intent detail = new Intent();
                        detail.setClass(mActivity, NewDetailActivity.class);
                        detail.putExtra("id", newAct.getId());
                        // projectId is added only when non-empty, so in that case the detail
                        // screen receives no extra at all rather than an empty string.
                        if (!TextUtils.isEmpty(newAct.getProjectId())) {
                            detail.putExtra("projectId", newAct.getProjectId());
                        }
                        detail.putExtra("theme", newAct.getTheme());
                        detail.putExtra("share", newAct.getShare());
                        detail.putExtra("otherTheme", newAct.getOtherTheme());
                        mActivity.startActivity(detail);
                    }


                } else {
                    result.printErrorMsg();
                }
            }
        });


    }

    public void Data(NewAct newAct) {
        this.newAct = newAct;

        // Loads the photo into img_pic through GeekBitmap; the view was bound in the constructor,
        // so this works before show().
        GeekBitmap.display(img_pic, Window.toPx(1), newAct.getPhoto());
    }


}
