/*
 * Pull-to-refresh container that, from every constructor, creates a PtrLampHeader and installs it
 * both as the header view and as a UI handler, so that one instance draws the pull and refresh
 * states. getHeader returns that same instance.
 */
package com.eldetec.android.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrLampFrameLayout extends PtrFrameLayout {

    private PtrLampHeader ptrLampHeader;

    public PtrLampFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public PtrLampFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PtrLampFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Runs after the super constructor, so getContext is available. A resistance of 3 damps the
     * pull against finger travel, and a ratio of 0.105 sets how far past the header height the
     * user must pull before a refresh fires.
     */
    private void initViews() {
        ptrLampHeader = new PtrLampHeader(getContext());
        setResistance(3f);
        setRatioOfHeaderHeightToRefresh(0.105f);
        setHeaderView(ptrLampHeader);
        addPtrUIHandler(ptrLampHeader);
    }

    public PtrLampHeader getHeader() {
        return ptrLampHeader;
    }
}
