/*
 * Checks three building blocks the screens rely on: the input checks and countdown formatter in
 * CommUtils, the drag-to-select behaviour of PickerView, and the GroupType constants against the
 * server's state strings and labels. Each test builds its own objects, so no state is shared
 * between them.
 */
package com.pelvivel.chenming.hupeng.other;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.pelvivel.chenming.hupeng.enums.GroupType;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.pelvivel.chenming.hupeng.view.PickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

/** Rules of the classes added for the start that the jobs rest on (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void checksMatchTheirMessages() {
        // A valid phone number here is 11 digits starting with 1; the next three lines reject 10
        // digits, 12 digits and a leading 2.
        assertTrue(CommUtils.isPhoneNumber("13912345678"));
        assertFalse(CommUtils.isPhoneNumber("1391234567"));
        assertFalse(CommUtils.isPhoneNumber("139123456789"));
        assertFalse(CommUtils.isPhoneNumber("23912345678"));
        // Lengths 8 and 16 are accepted, and the next line rejects 7 and 17, pinning the allowed
        // length to 8..16.
        assertTrue(CommUtils.isPassword("abcd1234") && CommUtils.isPassword("abcdefgh12345678"));
        assertFalse(CommUtils.isPassword("abc1234") || CommUtils.isPassword("abcdefgh123456789"));
        assertTrue(CommUtils.isCode("012345"));
        // A leading zero is accepted in the six-digit code, but five digits or a letter are not.
        assertFalse(CommUtils.isCode("12345") || CommUtils.isCode("12345a"));
        // The emoji is given as a UTF-16 surrogate pair; the next line shows that CJK text, a
        // full-width comma, a space and an underscore do not count as emoji.
        assertTrue(CommUtils.containsEmoji("狐朋\uD83D\uDE00"));
        assertFalse(CommUtils.containsEmoji("狐朋 Fox_1，好"));
        // The unpaid order's countdown splits it into hours, minutes and seconds.
        assertArrayEquals(new String[]{"2", "59", "05"}, CommUtils.formatLongToTimeStr(2 * 3600 + 59 * 60 + 5).split("："));
    }

    @Test
    public void pickerSelectsTheMiddleThenTheItemDraggedToTheCentre() {
        // The picker is attached to a parent layout so it has a parent during touch handling.
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(picker);
        String[] chosen = new String[3];
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            public void onSelectText(String text) { chosen[0] = text; }
            public void onSelectId(String id) { chosen[1] = id; }
            public void onSelectFee(String fee) { chosen[2] = fee; }
        });
        // The three lists run in parallel: the text, id and fee at one index are reported together
        // through the listener.
        picker.setData(Arrays.asList("2", "3", "4", "5"), Arrays.asList("a", "b", "c", "d"), Arrays.asList("20", "30", "40", "50"));
        // One item is treated as 40dp, converted to pixels with the display density so the drag
        // distances below are whole or fractional item heights.
        float item = 40 * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // A zero drag keeps the initial choice, the middle of four items (index 2): "4", "c",
        // "40".
        drag(picker, 0);
        assertArrayEquals(new String[]{"4", "c", "40"}, chosen);
        // Dragging up by one item moves the choice to index 3.
        drag(picker, -item);
        assertArrayEquals(new String[]{"5", "d", "50"}, chosen);
        // Dragging three more items up stays on the last item, because there is nothing past index
        // 3.
        drag(picker, -3 * item);
        assertEquals("5", chosen[0]);
        // From index 3, dragging down 3.4 items lands on index 0; the extra 0.4 of an item does
        // not move it past the first entry.
        drag(picker, 3.4f * item);
        assertEquals("2", chosen[0]);
    }

    /**
     * Sends a down, move and up sequence at a fixed x, moved vertically by dy pixels.
     */
    private static void drag(PickerView picker, float dy) {
        long t = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200 + dy, 0));
        picker.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
        // Runs the main looper for a second so work posted by the touch handling completes before
        // the listener values are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void groupTypesAreTheServersStates() {
        String[][] states = {{"recruiting", "招募中"}, {"ongoing", "进行中"}, {"complete", "已完成"}, {"cancel", "已取消"}};
        // Equal counts ensure no enum constant exists beyond the four server states.
        assertEquals(states.length, GroupType.values().length);
        for (String[] s : states) {
            assertEquals(s[0], GroupType.valueOf(s[0]).getType());
            assertEquals(s[1], GroupType.valueOf(s[0]).getText());
        }
    }
}
