/*
 * ScrollView that settles at one of two offsets, 0 or viewPageHeight (the height of a pager area
 * above the content), and drives external views from its scroll position. The host must set the
 * title bar, share layout, both elastic layouts and the pager height through the setters before
 * scrolling, because the listener and handler use them without null checks. Each scroll change
 * lets the built-in listener swap the visible elastic layout and slide the title bar. On finger
 * lift, onTouchEvent records the drag and wakes a Handler. Once motion stops, the Handler picks 0
 * or viewPageHeight and animates there through runnable and scrollToPosition.
 */
package com.pelvivel.chenming.hupeng.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.utils.Window;

public class DrawerScollView extends ScrollView {
    private OnFirstScrollToBottomListener onFirstScrollToBottomListener;
    /**
     * Starts true and is cleared by the first drawerBottom call, so the first-bottom listener
     * fires once unless setFirstToBottom(true) re-arms it.
     */
    private boolean isFirstToBottom = true;

    /**
     * 滑动距离及坐标
     */
    private float distanceY;
    /**
     * distanceX and distanceY add up absolute finger travel per gesture in onInterceptTouchEvent,
     * to tell a sideways drag from a vertical one.
     */
    private float distanceX;
    private float lastY;
    private float lastX;
    /**
     * upY and downY are the y of the lift and of the press. Their difference, compared with
     * BottomHeight, decides the settle direction; downY may also come from DrawerViewPager through
     * setDownY.
     */
    private float upY;
    private float downY;
    /**
     * 是否处于最底
     */
    private boolean isAtBottom;
    /**
     * 滑动到某个位置
     */
    private int toY;
    /**
     * 当前滑动位置
     */
    private int curScrollY;

    /**
     * viewpager高度
     */
    private int viewPageHeight;
    /**
     * 底部收缩页
     */
    private View elasticLayout;
    /**
     * 当前收缩页
     */
    private View currentElasticLayout;
    /**
     * 分享页
     */
    private View shareLayout;

    /**
     * 头部title
     */
    private View titleBar;

    /**
     * 滚动监听器：根据滚动位置切换收缩页并移动头部title
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScroll(int scrollY) {
            // Nothing happens until setCurrentElasticLayout has been called; past this check
            // elasticLayout and titleBar are also dereferenced.
            if (currentElasticLayout != null) {
                // The visibility checks make drawerBottom and drawerTop run only when the scroll
                // crosses viewPageHeight, not on every pixel.
                if (scrollY >= viewPageHeight) {
                    if (elasticLayout.getVisibility() != View.VISIBLE) {
                        drawerBottom();
                    }
                } else if (elasticLayout.getVisibility() != View.GONE) {
                    drawerTop();
                }
                int titleHeight = titleBar.getHeight();
                // The bar starts moving once scrollY reaches viewPageHeight minus its height: with
                // viewPageHeight 800 and a 100 px bar, scrollY 750 gives translationY -50 and 900
                // gives -200. Below 700 the translation is left as it was.
                if (scrollY >= viewPageHeight - titleHeight) {
                    titleBar.setTranslationY(-(scrollY - viewPageHeight + titleHeight));
                }
            }
        }
    };


    public DrawerScollView(Context context) {
        super(context, null);
        setOnScrollListener(onScrollListener);
    }

    public DrawerScollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setOnScrollListener(onScrollListener);
    }

    public DrawerScollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(onScrollListener);
    }

    /**
     * Replacing the built-in listener also drops its elastic-layout and title-bar handling.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Stored for the handler, which compares successive values to detect that motion has
        // stopped.
        this.curScrollY = t;

        // While settling after a lift in the bottom state, the offset is held at viewPageHeight so
        // momentum cannot carry it back into the pager area. The smoothScrollTo to the same point
        // replaces any fling still running.
        if (isScorlling && isAtBottom && t <= viewPageHeight) {
            scrollTo(0, viewPageHeight);
            smoothScrollTo(0, viewPageHeight);
            this.isAtBottom = true;
        }
        if (onScrollListener != null) {
            onScrollListener.onScroll(curScrollY);
        }
    }

    /**
     * 上一次滑动的y
     */
    private int lastScrollY;
    /**
     * 是否处于滚动状态
     */
    private boolean isScorlling = false;

    /**
     * 切换收缩页的滑动距离阈值（屏幕宽度的6/25）
     */
    private int BottomHeight = Window.getWith() / 25 * 6;

    /**
     * After a lift, this polls the scroll position every 20 ms until two reads match, while
     * isScorlling stays true. Once they match, it picks the snap target, once per lift.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int scrollY = DrawerScollView.this.curScrollY;
            // The first message comes 5 ms after the lift. lastScrollY survives across gestures,
            // so a view that has not moved since the last settle goes straight to choosing a
            // target.
            if (isScorlling && lastScrollY != scrollY) {
                lastScrollY = scrollY;
                isScorlling = true;
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                return;
            } else {
                isScorlling = false;
            }
            // BottomHeight is Window.getWith() / 25 * 6 with integer division first: a 1080 px
            // wide screen gives 43 * 6 = 258 px. In the top state, an upward drag (downY - upY)
            // longer than that opens to viewPageHeight; anything shorter falls back to 0.
            if (!isAtBottom) {
                if (downY - upY > BottomHeight) {
                    // runnable reads toY when it runs, so toY is set first; the title bar and
                    // share layout animate alongside over 500 ms.
                    toY = viewPageHeight;
                    handler.post(runnable);
                    ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), -titleBar.getHeight())
                            .setDuration(500).start();
                    ObjectAnimator.ofFloat(shareLayout, "alpha", shareLayout.getAlpha(), 1).setDuration(500).start();

                } else {
                    toY = 0;
                    handler.post(runnable);

                    ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), 0)
                            .setDuration(500).start();
                    ObjectAnimator.ofFloat(shareLayout, "alpha", shareLayout.getAlpha(), 0).setDuration(500).start();

                }
            } else if (!(upY - downY <= 0) && scrollY < viewPageHeight) {

                if (upY - downY > BottomHeight) {
                    toY = 0;
                    handler.post(runnable);
                    ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), 0)
                            .setDuration(500).start();
                    ObjectAnimator.ofFloat(shareLayout, "alpha", shareLayout.getAlpha(), 0).setDuration(500).start();

                } else {
                    toY = viewPageHeight;
                    handler.post(runnable);
                    ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), -titleBar.getHeight())
                            .setDuration(500).start();
                    ObjectAnimator.ofFloat(shareLayout, "alpha", shareLayout.getAlpha(), 1).setDuration(500).start();

                }
            }
        }
    };

    /**
     * 点击收缩页时切换显示位置
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A visible elasticLayout marks the bottom state. A tap there while settling pins the
            // current offset; otherwise it scrolls to 0. In the top state a tap opens to
            // viewPageHeight. The share layout's alpha changes later, when drawerTop or
            // drawerBottom run as the scroll crosses viewPageHeight.
            if (elasticLayout.getVisibility() == VISIBLE) {


                int scrollY = getScrollY();

                if (isScorlling) {
                    DrawerScollView.this.scrollTo(0, scrollY);
                    DrawerScollView.this.smoothScrollTo(0, scrollY);
                } else {

                    toY = 0;
                    handler.post(runnable);
                    ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), 0)
                            .setDuration(500).start();

                }
            } else {
                toY = viewPageHeight;
                handler.post(runnable);
                ObjectAnimator.ofFloat(titleBar, "translationY", titleBar.getTranslationY(), -titleBar.getHeight())
                        .setDuration(500).start();

            }
        }

    };

    /**
     * Posted rather than called directly, so the animation starts after the current message, using
     * whatever toY holds at that moment.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            scrollToPosition(0, toY);
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                distanceX = distanceY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();
                distanceX += Math.abs(curX - lastX);
                distanceY += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Once horizontal travel exceeds vertical within a gesture, the event is left to
                // children such as a pager: moves of (10,3) then (8,4) give 18 against 7.
                if (distanceX > distanceY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                isScorlling = false;
                break;
            case MotionEvent.ACTION_UP:
                // Marks settling and schedules the first settle check 5 ms later.
                isScorlling = true;
                upY = ev.getY();
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
                // In the top state the lift is consumed, so ScrollView never sees ACTION_UP and
                // starts no fling; the handler's animated settle alone moves the view. In the
                // bottom state the lift passes on and may fling.
                if (!isAtBottom) {

                    return true;
                }
                break;

        }
        return super.onTouchEvent(ev);
    }

    /**
     * Lets DrawerViewPager supply the press position, since a press handled by the pager does not
     * reach this view's ACTION_DOWN.
     */
    public void setDownY(float downY) {
        this.downY = downY;
    }

    /**
     * Offset separating the two states; both settle targets and the title-bar math are measured
     * from it.
     */
    public void setViewPageHeight(int viewPageHeight) {
        this.viewPageHeight = viewPageHeight;
    }

    public void setShareLayout(View shareLayout) {
        this.shareLayout = shareLayout;
    }

    public void setTitleBar(View titleBar) {
        this.titleBar = titleBar;
    }

    public void setElasticLayout(View elasticLayout) {
        this.elasticLayout = elasticLayout;
        // Taps on this layout now run the toggle click listener.
        elasticLayout.setOnClickListener(onClickListener);
    }

    public void setCurrentElasticLayout(final View currentElasticLayout) {
        this.currentElasticLayout = currentElasticLayout;
        this.currentElasticLayout.setOnClickListener(onClickListener);
        // The touch listener runs before the click listener, and findViewById is called on
        // elasticLayout, so setElasticLayout must be called first.
        this.currentElasticLayout.setOnTouchListener(new OnTouchListener() {


            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 按下位置在屏幕右侧三分之一时触发购买按钮
                View buyV = elasticLayout.findViewById(R.id.buy);
                // A press past two thirds of the screen width (x > 720 on a 1080 px screen) clicks
                // the buy view and consumes the gesture, so no toggle click follows; other presses
                // fall through to the click listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > Window.getWith() * 2 / 3) {
                    buyV.callOnClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Passing true makes the next drawerBottom notify the listener again.
     */
    public void setFirstToBottom(boolean firstToBottom) {
        isFirstToBottom = firstToBottom;
    }

    public void setOnFirstScrollToBottomListener(OnFirstScrollToBottomListener onFirstScrollToBottomListener) {
        this.onFirstScrollToBottomListener = onFirstScrollToBottomListener;
    }

    /**
     * 收缩页出现
     */
    public void drawerTop() {

        // Leaves the bottom state: isAtBottom becomes false, and the snap logic branches on it.
        elasticLayout.setVisibility(View.GONE);
        currentElasticLayout.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(shareLayout, "alpha", shareLayout.getAlpha(), 0).setDuration(500).start();
        this.isAtBottom = false;
    }

    /**
     * 收缩页收起
     */
    public void drawerBottom() {

        elasticLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the inline layout's space, so the content below does
        // not shift when the bottom bar takes over.
        currentElasticLayout.setVisibility(View.INVISIBLE);
        ObjectAnimator.ofFloat(shareLayout, "alpha", shareLayout.getAlpha(), 1).setDuration(500).start();
        this.isAtBottom = true;

        // The flag clears even when no listener is set, so a listener added later misses the first
        // arrival.
        if (isFirstToBottom) {
            if (onFirstScrollToBottomListener != null) {
                onFirstScrollToBottomListener.onFirstScrollToBottom();
            }
            isFirstToBottom = false;
        }
    }

    /**
     * 滑动至x,y位置
     *
     * @param x 0:无水平滑动
     * @param y 滑动位置
     */
    public void scrollToPosition(int x, int y) {
        // With a single value each animator runs from the current scrollX or scrollY to the target
        // over 400 ms. Every step passes through onScrollChanged, so the scroll listener swaps
        // layouts and moves the title bar during the animation.
        ObjectAnimator xTranslate = ObjectAnimator.ofInt(this, "scrollX", x);
        ObjectAnimator yTranslate = ObjectAnimator.ofInt(this, "scrollY", y);

        AnimatorSet animators = new AnimatorSet();
        //这里肯定是要所有动画和在一起播放的啦
        animators.setDuration(400);

        animators.playTogether(xTranslate, yTranslate);
        //然后是规划动画的监听
        animators.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animators.start();
    }

    public interface OnScrollListener {
        public void onScroll(int scrollY);
    }

    public interface OnFirstScrollToBottomListener {
        public void onFirstScrollToBottom();
    }
}
