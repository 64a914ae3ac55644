/*
 * ViewPager that watches horizontal swipes to request more pages and forwards each press's y
 * position to a linked DrawerScollView. A left swipe on the last page, as set by setItemSize, of
 * at least a sixth of the screen width calls the OnLoadMore callback. The pager's own paging still
 * runs through the superclass in every case.
 */
package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.eldetec.android.geek.utils.Window;

public class DrawerViewPager extends ViewPager {
    private DrawerScollView scrollView;
    private boolean remindPagerNum = false;
    private OnLoadMore onLoadMore;
    private boolean scrollble = true;
    float startX = 0;
    float endX;
    private int itemSize = 0;

    public DrawerViewPager(Context context) {
        super(context);
    }

    public DrawerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sent on every press, so the scroll view's settle logic has a downY even when the
                // press never reaches that view.
                if (scrollView != null)
                    scrollView.setDownY(ev.getY());
                startX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                endX = ev.getX();
                int width = Window.getWith();
                // 在最后一页向左滑动超过屏幕宽度的1/6时加载更多
                if (getCurrentItem() == itemSize - 1 && startX - endX > 0) {
                    if (startX - endX >= width / 6) {
                        if (onLoadMore != null) {
                            onLoadMore.loadMore();
                        }
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setScrollView(DrawerScollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setOnOnLoadMoreListener(OnLoadMore onLoadMore) {
        this.onLoadMore = onLoadMore;
    }

    public void setRemindPagerNum(boolean remindPagerNum) {
        this.remindPagerNum = remindPagerNum;
    }

    public interface OnLoadMore {
        public void loadMore();
    }

}
