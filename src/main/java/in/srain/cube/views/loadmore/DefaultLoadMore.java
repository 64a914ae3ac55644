/*
 * Footer for load-more lists that shows its inner layout while a load runs and keeps a loading
 * flag that the owning list checks before starting another load. The list calls onLoading, and the
 * handler then calls loadFinish or loadComplete. Only loadComplete and reset clear the flag.
 */
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import in.srain.cube.views.ptr.R;

public class DefaultLoadMore implements LoadMoreUIHandler {

    private View loadMoreFooterView;
    private View footerLayout;
    private boolean loading = false;

    public DefaultLoadMore(Context context) {
        // Inflated with no parent. The list supplies layout params when the view is added as a
        // footer.
        loadMoreFooterView = LayoutInflater.from(context).inflate(R.layout.cube_load_more_footer, null);
        footerLayout = loadMoreFooterView.findViewById(R.id.footer_layout);
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        return loadMoreFooterView;
    }

    @Override
    public void onLoading() {
        footerLayout.setVisibility(View.VISIBLE);
        loading = true;
    }

    @Override
    public void loadFinish() {
        // Hides the footer but leaves loading true, so isLoading keeps blocking new loads until
        // reset or loadComplete.
        footerLayout.setVisibility(View.GONE);
    }

    @Override
    public void loadComplete() {
        footerLayout.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void reset() {
        loading = false;
    }
}
