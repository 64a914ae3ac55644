/*
 * Wraps the dialog_wait layout in a small wrap-content dialog shown while work runs; callers
 * either build it and call show later, as ShareDialog does, or use the static show to create and
 * display one in a single call.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekDialog;
import com.eldetec.android.geek.view.FindViewById;

public class WaitDialog extends GeekDialog {
    @FindViewById(id = R.id.content)
    private TextView contentTv;

    public WaitDialog(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_wait, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
    }

    public static WaitDialog show(GeekActivity activity) {
        WaitDialog dialog = new WaitDialog(activity);
        dialog.show();
        return dialog;
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }
}
