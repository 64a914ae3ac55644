/*
 * Adds a load-more footer to a swipe-menu list. setLoadMoreHandler creates the footer and installs
 * an internal scroll listener on the superclass. That listener forwards every event to any
 * listener given through setOnScrollListener. When scrolling stops near the end, it switches the
 * footer to its loading state and calls the handler 1.5 seconds later. setLoadMoreHandler must run
 * before resetLoadMore, getLoadMoreView or any bottom reach, because the footer object exists only
 * after that call.
 */
package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

import in.srain.cube.views.loadmore.DefaultLoadMore;
import in.srain.cube.views.loadmore.LoadMoreHandler;

public class LoadMoreSwipeMenuListView extends SwipeMenuListView {
    /**
     * Created only inside setLoadMoreHandler and null before that call.
     */
    private DefaultLoadMore defaultLoadMore;

    public LoadMoreSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadMoreSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreSwipeMenuListView(Context context) {
        super(context);
    }

    private OnScrollListener scrollListener;

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored here, not passed to the superclass, so the internal listener stays installed
        // and forwards each event to this one.
        scrollListener = l;
    }

    public void resetLoadMore(){
        defaultLoadMore.reset();
    }

    public void setLoadMoreHandler(final LoadMoreHandler loadMoreHandler) {
        defaultLoadMore = new DefaultLoadMore(getContext());
        addFooterView(defaultLoadMore.getView());
        super.setOnScrollListener(new OnScrollListener() {
            // Set by onScroll and read at the next idle state, since onScroll itself does not
            // report when scrolling stops.
            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                // Loading starts only when scrolling settles, not during a fling, and only if the
                // last onScroll found the end.
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEnd) {
                    onReachBottom(loadMoreHandler);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Counts as the end when the last visible row is at most one short of the total;
                // e.g. first 10, visible 5 and total 16 give 15 >= 15.
                mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    private void onReachBottom(final LoadMoreHandler loadMoreHandler) {
        // A bottom reach while the footer is still loading starts no second delayed request.
        if (!defaultLoadMore.isLoading()) {
            defaultLoadMore.onLoading();
            //请求数据
            defaultLoadMore.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreHandler.onLoadMore(defaultLoadMore);
                }
            }, 1500);
        }
    }

    public DefaultLoadMore getLoadMoreView() {
        return defaultLoadMore;
    }
}
