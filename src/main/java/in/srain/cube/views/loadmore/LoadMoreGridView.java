/*
 * Grid with headers and footers that fires a load-more callback when scrolling stops near the end.
 * setLoadMoreHandler adds a DefaultLoadMore footer and installs an internal scroll listener. That
 * listener forwards every event to any listener the caller set, records whether the end is
 * visible, and on idle asks onReachBottom to start a load. The footer's loading flag prevents
 * overlapping loads until the handler completes or resetLoadMore clears it.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class LoadMoreGridView extends GridViewWithHeaderAndFooter {

    private AbsListView.OnScrollListener scrollListener;
    private DefaultLoadMore defaultLoadMore;

    public LoadMoreGridView(Context context) {
        super(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the listener; the internal listener from setLoadMoreHandler forwards events to
     * it.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * defaultLoadMore exists only after setLoadMoreHandler has run.
     */
    public void resetLoadMore() {
        defaultLoadMore.reset();
    }

    public void setLoadMoreHandler(final LoadMoreHandler loadMoreHandler) {
        defaultLoadMore = new DefaultLoadMore(getContext());
        addFooterView(defaultLoadMore.getView());

        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            private boolean mIsEnd = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mIsEnd) {
                    onReachBottom(loadMoreHandler);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: first 8, visible 4, total 13 gives 12 >= 12, true. The end therefore
                // counts as reached one item before the last is shown.
                mIsEnd = firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    private void onReachBottom(final LoadMoreHandler loadMoreHandler) {
        if (!defaultLoadMore.isLoading()) {
            defaultLoadMore.onLoading();
            // The footer shows at once, and the handler runs on the UI thread 1500 ms later.
            defaultLoadMore.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreHandler.onLoadMore(defaultLoadMore);
                }
            }, 1500);
        }
    }
}
