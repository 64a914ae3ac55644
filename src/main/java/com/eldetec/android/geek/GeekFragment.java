package com.eldetec.android.geek;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * @Description: Fragment 基类
 * @className: GeekFragment.java
 */
public class GeekFragment extends Fragment {

    protected GeekActivity mActivity;
    protected LayoutInflater mInflater;

    /**
     * Set on attach, so both are ready in onCreate and onCreateView and stay set through onDestroy.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (GeekActivity) context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 加载布局并绑定注解控件，返回的 View 由 onCreateView 返回
     */
    protected View setContentView(LayoutInflater inflater, int layoutId, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);
        GeekActivity.bind(this, view, GeekFragment.class);
        return view;
    }
}
