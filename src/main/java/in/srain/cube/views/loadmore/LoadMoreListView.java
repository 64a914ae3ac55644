/*
 * List that fires a load-more callback once scrolling stops at the bottom. setLoadMoreHandler adds
 * a DefaultLoadMore footer and replaces the scroll listener with one that forwards events to the
 * caller's listener, tracks whether the end is visible, and calls onReachBottom on idle. The
 * footer's loading flag keeps loads from overlapping until the handler finishes or resetLoadMore
 * clears it.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {

    private AbsListView.OnScrollListener scrollListener;
    private DefaultLoadMore defaultLoadMore;

    public LoadMoreListView(Context context) {
        super(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Stored rather than installed, so the internal listener can relay events to it.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }

    /**
     * Requires setLoadMoreHandler to have created defaultLoadMore first.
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
                // totalItemCount includes the added footer. Example: first 8, visible 4, total 12
                // gives 12 > 11, true. Total 13 gives false, so the last row, the footer, must be
                // on screen.
                mIsEnd = firstVisibleItem + visibleItemCount > totalItemCount - 1;
            }
        });
    }

    /**
     * Checking isLoading stops repeated idle events from queuing duplicate loads.
     */
    private void onReachBottom(final LoadMoreHandler loadMoreHandler) {
        if (!defaultLoadMore.isLoading()) {
            defaultLoadMore.onLoading();
            // The footer appears immediately, and onLoadMore runs on the UI thread 1500 ms later.
            defaultLoadMore.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMoreHandler.onLoadMore(defaultLoadMore);
                }
            }, 1500);
        }
    }
}
