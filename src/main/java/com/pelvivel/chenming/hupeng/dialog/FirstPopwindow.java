/*
 * Shows the dialog_first layout as a popup that fills its parent, and a tap on its root layout
 * dismisses it.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.view.FindViewById;

public class FirstPopwindow extends GeekPopupWindow {

    @FindViewById(id = R.id.mainLayout)
    private RelativeLayout mainLayout;

    public FirstPopwindow(GeekActivity activity) {
        super(activity);
        // Passing MATCH_PARENT for both width and height sizes the window to fill its parent.
        setContentView(R.layout.dialog_first, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
