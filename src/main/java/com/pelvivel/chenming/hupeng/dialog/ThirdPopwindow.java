/*
 * Shows the dialog_third layout as a popup that fills its parent both ways and closes when its
 * root mainLayout is tapped; it keeps no state beyond its views.
 */
package com.pelvivel.chenming.hupeng.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.GeekPopupWindow;
import com.eldetec.android.geek.view.FindViewById;

public class ThirdPopwindow extends GeekPopupWindow {
    @FindViewById(id = R.id.mainLayout)
    private RelativeLayout mainLayout;


    public ThirdPopwindow(GeekActivity activity) {
        super(activity);
        setContentView(R.layout.dialog_third, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this names the popup, not the anonymous click listener, so the
                // popup itself is dismissed.
                ThirdPopwindow.this.dismiss();
            }
        });
    }
}
