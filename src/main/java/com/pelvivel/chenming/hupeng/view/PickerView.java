/*
 * Draws a list of strings as a vertical wheel around the view's centre and lets a drag turn it.
 * onTouchEvent adds the finger's travel to offset and moves selected by one whole item each time
 * offset passes half an item height. onDraw places every item from selected and offset. On
 * release, snapToSelected animates offset back to zero and then hands the centre item's entries
 * from the three lists to the listener. selected, offset and snap are shared by the touch, draw
 * and animation code.
 */
package com.pelvivel.chenming.hupeng.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvivel.chenming.hupeng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. The centre item is the selected one, drawn large and highlighted; its
 * neighbours get smaller and fainter. Dragging moves the wheel, and on release it snaps to the
 * nearest item and reports that item's text, id and fee.
 */
public class PickerView extends View {

    /**
     * Receives the item the wheel comes to rest on, as text, then id, then fee. It is called each
     * time a snap animation ends, including one cut short by cancel() when a new touch starts.
     */
    public interface onSelectListener {
        void onSelectText(String text);

        void onSelectId(String id);

        void onSelectFee(String fee);
    }

    /**
     * data, id and fee are read at the same index, so id and fee need at least as many entries as
     * data.
     */
    private List<String> data = new ArrayList<>();
    private List<String> id = new ArrayList<>();
    private List<String> fee = new ArrayList<>();
    /**
     * Index of the item on the centre line; offset is measured from this item's row.
     */
    private int selected;
    /** Distance in px the wheel is dragged away from the selected item. */
    private float offset;
    /**
     * Y of the previous touch event, so each move adds only the travel since that event.
     */
    private float lastY;
    /**
     * Row pitch in px and the unit for offset; the wheel steps by one item per itemHeight of drag.
     */
    private final float itemHeight;
    private final float textSize;
    /**
     * One Paint shared by all items; onDraw resets its size, colour and alpha for each item.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onSelectListener listener;
    /**
     * Kept so a new touch can cancel a running snap before it overwrites offset during the drag.
     */
    private ValueAnimator snap;

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are in dp: at density 2, rows are 80 px apart and the centre text is 44 px.
        float density = getResources().getDisplayMetrics().density;
        itemHeight = 40 * density;
        textSize = 22 * density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets three parallel lists (shown text, id, fee) and selects the middle item.
     */
    public void setData(List<String> data, List<String> id, List<String> fee) {
        this.data = data;
        this.id = id;
        this.fee = fee;
        // Starts in the middle: 5 items select index 2, 4 items also select index 2, and an empty
        // list selects 0 and draws nothing.
        selected = data.size() / 2;
        offset = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // Distance from the centre line in items: 0 for the centre item.
            float distance = Math.abs((i - selected) * itemHeight + offset) / itemHeight;
            // Items more than 2.5 rows from the centre are skipped, so at most the centre item and
            // two on each side are drawn.
            if (distance > 2.5f) {
                continue;
            }
            // Text shrinks by 20% per row of distance: a distance of 1 draws at 0.8 of textSize,
            // and a distance of 2 at 0.6.
            paint.setTextSize(textSize * (1 - 0.2f * distance));
            // Only the item within half a row of the centre line gets the highlight colour.
            paint.setColor(getResources().getColor(distance < 0.5f ? R.color.orange : R.color.gray_text));
            // Alpha fades with distance: 255 at the centre, 170 one row away, and about 42 at the
            // 2.5-row cut-off.
            paint.setAlpha((int) (255 * (1 - distance / 3)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent moves the baseline so the glyphs sit
            // vertically centred on the item's row line.
            float y = centerY + (i - selected) * itemHeight + offset - (fm.ascent + fm.descent) / 2;
            canvas.drawText(data.get(i), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed (the method returns true), so this view keeps the whole gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (snap != null) {
                    snap.cancel();
                }
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings earlier items to the centre, dragging up later ones.
                while (offset > itemHeight / 2 && selected > 0) {
                    selected--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && selected < data.size() - 1) {
                    selected++;
                    offset += itemHeight;
                }
                // At either end of the list selected cannot move, so the drag is held to half a
                // row past the last or first item.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                snapToSelected();
                break;
        }
        return true;
    }

    private void snapToSelected() {
        // Eases whatever part of a row is left back to 0 over 150 ms, so the selected item settles
        // on the centre line.
        snap = ValueAnimator.ofFloat(offset, 0);
        snap.setDuration(150);
        snap.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snap.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The size check keeps an empty list, where selected is 0, from reporting
                // anything.
                if (listener != null && selected < data.size()) {
                    listener.onSelectText(data.get(selected));
                    listener.onSelectId(id.get(selected));
                    listener.onSelectFee(fee.get(selected));
                }
            }
        });
        snap.start();
    }
}
