/*
 * A LinearLayout subclass that adds no behavior: its three constructors only pass their arguments
 * to the matching LinearLayout constructors, so it can be built from code or inflated from XML.
 */
package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MainDetailIntroView extends LinearLayout {

    public MainDetailIntroView(Context context) {
        super(context);
    }

    public MainDetailIntroView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainDetailIntroView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }




}
