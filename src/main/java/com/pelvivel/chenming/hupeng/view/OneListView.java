/*
 * Moves through a list one item per swipe and asks for more rows at the last row. onTouchEvent
 * measures vertical finger travel, posts a smooth scroll to the next or current item, then feeds
 * an idle event into the shared scroll listener. That listener reports the new index through
 * ToNextCallBack. At the last row it shows the footer and calls LoadMoreCallBack two seconds
 * later. While loadMoreState is 2, touches are ignored until the caller changes it through
 * setloadMoreState, and setItemHeight must be given the real row height because the swipe
 * threshold and scroll limit use it.
 */
package com.pelvivel.chenming.hupeng.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelvivel.chenming.hupeng.R;

public class OneListView extends ListView {

	/**
	 * After the first upward swipe, toPosition is 1, this becomes 2, and toNext receives 2 - 2 =
	 * 0.
	 */
	private int visibleCount = 1; // 显示的item条数

	private float lastY;

	private float itemHeight;// item的高度

	private View footerView, hintView;// footerView,"没有更多了"

	private boolean isLastRow = false;

	/**
	 * Cleared while a load is pending, so onScroll cannot mark the last row again until the
	 * delayed callback runs.
	 */
	private boolean isMore = true;

	private boolean canLoadMore = true;

	//2.正在请求更多数据
	private int loadMoreState = 1;

	private Handler handler = new Handler();

	private LoadMoreCallBack loadMoreCallBack;
	private ToNextCallBack toNextCallBack;


	public OneListView(Context context) {
		super(context);
		initView(context);
	}

	public OneListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public OneListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.view_systen_friend_footer_view, null);
		footerView = view.findViewById(R.id.footer_view);
		hintView = view.findViewById(R.id.hint);
		addFooterView(view);
		setOnScrollListener(onScrollListener);
	}

	private int lastVisibleCount = 1;
	private OnScrollListener onScrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when visibleCount changed since the last idle event, so a short swipe
			// that snaps back reports nothing.
			if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleCount != visibleCount){
				if(toNextCallBack != null){
					toNextCallBack.toNext(visibleCount - 2);
				}
				lastVisibleCount = visibleCount;
			}
			//最后一行
			if(isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE && canLoadMore){
				isMore = false;
				footerView.setVisibility(View.VISIBLE);
				loadMoreState = 2;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isMore = true;
						if(loadMoreCallBack != null){
							loadMoreCallBack.loadMore(footerView);
						}
					}
				},2000);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The footer row counts in totalItemCount, so this is true only once the footer itself
			// is on screen.
			isLastRow = isMore && (firstVisibleItem + visibleItemCount == totalItemCount);
		}
	};

	public void setLoadMoreListener(LoadMoreCallBack callBack){
		this.loadMoreCallBack = callBack;
	}

	public void setToNextListener(ToNextCallBack callBack){
		this.toNextCallBack = callBack;
	}

	public interface LoadMoreCallBack{
		void loadMore(View footerView);
	}

	public interface ToNextCallBack{
		void toNext(int position);
	}

	public void setCanLoadMore(boolean canLoadMore){
		this.canLoadMore = canLoadMore;
		if(!canLoadMore){
			hintView.setVisibility(VISIBLE);
		}
	}

	public void setloadMoreState(int state){
		this.loadMoreState = state;
	}

	private int toPosition;

	private boolean canScorll = true;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// State 2 is set when a load starts, and every touch is swallowed until the caller changes
		// it.
		if(loadMoreState == 2){
			return false;
		}
		// State 3 replays an idle event instead of handling the touch, which starts another load
		// if the last row is still marked.
		if(loadMoreState == 3){
			onScrollListener.onScrollStateChanged(this,OnScrollListener.SCROLL_STATE_IDLE);
			return false;
		}
		float y = ev.getY();
		updateCanScroll(getChildAt(0));
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				if(!canScorll){
					canScorll = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// With itemHeight 200, more than 100 pixels of upward travel advances; otherwise
				// the list snaps back to the current item.
				if((lastY - y) > itemHeight / 2){
					toPosition = visibleCount;
					handler.post(runnable);
					visibleCount ++ ;
				}else{
					toPosition = visibleCount - 1;
					handler.post(runnable);
				}
				onScrollListener.onScrollStateChanged(this,OnScrollListener.SCROLL_STATE_IDLE);
				return result;
			case MotionEvent.ACTION_MOVE:
				// Downward moves are consumed without scrolling, so the list can only be dragged
				// forward.
				if(!canScorll || lastY - y < 0){
					return result;
				}
				break;
		}
		if(!canScorll){
			result = canScorll;
		}else{
			result = super.onTouchEvent(ev);
		}
		return result;
	}

	public void setItemHeight(float height) {
		this.itemHeight = height;
	}

	public void updateCanScroll(View view) {
		if (view != null) {
			int firstVisibleItemPosition = getFirstVisiblePosition();
			int y = view.getTop();
			// Assumes every row has the first child's height; e.g. position 2, height 200 and top
			// -50 give 50 + 400 = 450.
			int scrollOffset = -y + view.getHeight() * firstVisibleItemPosition;

			// Dragging stops once the offset reaches visibleCount whole items; itemHeight 200 with
			// visibleCount 2 gives a limit of 400.
			if (scrollOffset >= itemHeight * visibleCount) {
				canScorll = false;
			} else {
				canScorll = true;
			}
		}
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			smoothScrollToPositionFromTop(toPosition, 0);
		}
	};

}
