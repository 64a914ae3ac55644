package in.srain.cube.views.loadmore;

/**
 * Called on the UI thread when the end of the list is reached. The handler must call
 * loadMore.loadComplete() when the next page is in, or no further load starts.
 */
public interface LoadMoreHandler {

    void onLoadMore(DefaultLoadMore loadMore);
}
