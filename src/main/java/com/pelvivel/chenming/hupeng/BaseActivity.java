package com.pelvivel.chenming.hupeng;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;

/**
 * Base of the app's screens. Screens that include the shared title bar call initBar right after
 * setContentView and then set the bar's texts and listeners themselves.
 */
public class BaseActivity extends GeekActivity {

    /** Background of the title bar. */
    protected View bar_backround;
    /** Back button on the left. */
    protected ImageView bar_left;
    protected TextView bar_title;
    /** Text button on the right, visible by default. */
    protected TextView bar_right;
    /** Icon button on the right, hidden by default; it shares the slot with bar_right. */
    protected ImageView img_right;

    /**
     * 初始化标题栏: finds the bar views in the content view. A view the layout lacks stays null.
     */
    protected void initBar() {
        bar_backround = findViewById(R.id.bar_backround);
        bar_left = findViewById(R.id.bar_left);
        bar_title = findViewById(R.id.bar_title);
        bar_right = findViewById(R.id.bar_right);
        img_right = findViewById(R.id.img_right);
    }
}
