/*
 * Fills the shared title bar and two text views, one from the application's name constant and one
 * from the installed version name; the bar's back button is the only action.
 */
package com.pelvivel.chenming.hupeng.control.settting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 关于我们: the app's name and installed version.
 */
public class AboutActivity extends BaseActivity {
    @FindViewById(id = R.id.tv_appName)
    private TextView tv_appName;
    @FindViewById(id = R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initBar();
        bar_title.setText("关于我们");
        bar_right.setVisibility(View.GONE);
        tv_appName.setText(BaseApplication.APP_NAME);
        // The version name gets a "V" prefix, so a version name of 1.2.0 is shown as V1.2.0.
        tv_version.setText("V" + CommUtils.getVersionName(this));
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the back button has a listener; the right-hand text button is hidden above.
                finish();
            }
        });
    }
}
