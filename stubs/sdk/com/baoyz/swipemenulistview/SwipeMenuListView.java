// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview.SwipeMenuListView): a
// ListView whose rows show a menu (built by the SwipeMenuCreator) when swiped left; a swipe right
// or a touch on another row closes it. A menu item tap calls the listener with the row's adapter
// position (header views not counted), the menu and the item index; an answer of false closes it.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);

        /** Called when the row's menu has been swiped open. */
        void onMenuItem(int position, SwipeMenu menu);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private final int touchSlop;
    private float downX, downY;
    private MenuRow downRow, openRow;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = getChildAt(position - getFirstVisiblePosition());
            downRow = child instanceof MenuRow ? (MenuRow) child : null;
            if (openRow != null && openRow != downRow) {
                openRow.close();
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && !swiping && isSwipe(ev)) {
            swiping = true;
            // The list stops tracking this touch as a scroll or a row click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (swiping) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swiping = false;
                if (downRow != null) {
                    // The row jumps open or shut only when the finger lifts, on direction alone:
                    // any leftward move beyond the touch slop opens it. The library instead slides
                    // the menu along with the finger, and on release opens it only after a fling
                    // or a move past half the menu's width.
                    if (ev.getX() < downX) open(downRow);
                    else downRow.close();
                }
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }

    private void open(MenuRow row) {
        if (row.menu.items.isEmpty()) return;
        if (openRow != null && openRow != row) openRow.close();
        row.open();
        if (menuItemClickListener != null) menuItemClickListener.onMenuItem(row.position, row.menu);
    }

    /** A row: the adapter's view with its menu at the end, hidden until swiped open. */
    private class MenuRow extends FrameLayout {
        final View content;
        final SwipeMenu menu;
        final LinearLayout menuView;
        int menuWidth;
        int position;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            this.content = content;
            this.menu = menu;
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
            menuView = new LinearLayout(getContext());
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextColor(item.titleColor);
                if (item.titleSize > 0) button.setTextSize(item.titleSize);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null
                                || !menuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index)) {
                            close();
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void open() {
            menuView.setVisibility(VISIBLE);
            // The content shifts by the whole menu width at once, with no animation, where the
            // library scrolls the row open and closed smoothly.
            content.setTranslationX(-menuWidth);
            openRow = this;
        }

        void close() {
            menuView.setVisibility(GONE);
            content.setTranslationX(0);
            if (openRow == this) openRow = null;
        }
    }

    /** Wraps the app's adapter so that each row view carries its menu. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = adapter.getView(position, row == null ? null : row.content, parent);
            if (row == null || row.content != content) {
                if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) menuCreator.create(menu);
                row = new MenuRow(content, menu);
            } else {
                row.close();
            }
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() { return adapter; }

        @Override
        public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }

        @Override
        public boolean isEnabled(int position) { return adapter.isEnabled(position); }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }

        @Override
        public int getCount() { return adapter.getCount(); }

        @Override
        public Object getItem(int position) { return adapter.getItem(position); }

        @Override
        public long getItemId(int position) { return adapter.getItemId(position); }

        @Override
        public boolean hasStableIds() { return adapter.hasStableIds(); }

        @Override
        public int getItemViewType(int position) { return adapter.getItemViewType(position); }

        @Override
        public int getViewTypeCount() { return adapter.getViewTypeCount(); }

        @Override
        public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
