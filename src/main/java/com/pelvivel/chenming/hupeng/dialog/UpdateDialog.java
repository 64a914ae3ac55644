/*
 * Centred dialog showing a version label and release text, with a cancel button that closes it and
 * a confirm button whose action the caller supplies through setListener. Views are fetched by id
 * in the constructor, so both setters work any time after construction.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.utils.Window;

public class UpdateDialog extends GeekDialog {
    private TextView titleTv, contentTv;
    private Button delBtn, submitBtn;
    private String downloadURL = "https://api.update.example/app_1.0.1.apk";

    public UpdateDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_update2, Window.toPx(270), ViewGroup.LayoutParams.WRAP_CONTENT);
        setGravity(Gravity.CENTER);
        titleTv = findViewById(R.id.tv_version);
        delBtn = findViewById(R.id.btn_no);
        submitBtn = findViewById(R.id.btn_yes);
        contentTv = findViewById(R.id.tv_content);

        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });
    }

    /**
     * Prefixes the title with V, so setTitle("1.0.2", text) shows V1.0.2; a null title shows Vnull
     * through string concatenation.
     */
    public void setTitle(String title, String content) {
        titleTv.setText("V" + title);
        contentTv.setText(content);
    }

    /**
     * Until this is called the confirm button has no click action.
     */
    public void setListener(View.OnClickListener onClickListener) {
        submitBtn.setOnClickListener(onClickListener);
    }

}
