package in.srain.cube.views.loadmore;

import android.view.View;

/**
 * The footer of a load-more list and its loading state.
 */
public interface LoadMoreUIHandler {

    View getView();

    void onLoading();

    void loadFinish();

    void loadComplete();

    boolean isLoading();

    void reset();
}
