/*
 * Shows the guide texts as swipeable pages and reveals the start button only on the last page. An
 * inline PagerAdapter builds each page on demand from PAGES, and a page-change listener toggles
 * the button. The start button reads the cached user at click time, so a login finished before
 * that click changes where it goes, and the guide then finishes itself.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.user.LoginActivity;
import com.eldetec.android.geek.view.FindViewById;

/**
 * 引导页, shown on the first launch only. The start button on the last page goes on the way the
 * splash does: MainActivity for a user whose registerState is "normal", LoginActivity otherwise.
 */
public class GuideActivity extends BaseActivity {
    /**
     * Each string is one page; the array's length sets both the page count and the last index
     * where btn_start appears, and "\n" breaks a page's text into two lines.
     */
    private static final String[] PAGES = {"发现好玩的路线\n海洋 · 飞行 · 营地", "约上好友\n结伴一起出发", "记录你的FUN时光"};

    @FindViewById(id = R.id.viewPager)
    private ViewPager viewPager;
    @FindViewById(id = R.id.btn_start)
    private Button btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages only position 2 shows the button, and swiping back to 0 or 1
                // hides it again; this listener only fires on a change of page, so the button's
                // state on the first page comes from the layout.
                btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The null check comes first so the second getUser call can't fail; a cached user
                // with any other registerState, or no user at all, goes to login.
                if (UserCache.getUser() != null && "normal".equals(UserCache.getUser().getRegisterState())) {
                    intent.setClass(mActivity, MainActivity.class);
                } else {
                    intent.setClass(mActivity, LoginActivity.class);
                }
                startActivity(intent);
                // Finishing removes the guide from the back stack, so back from the next screen
                // leaves the app instead of returning here.
                finish();
            }
        });
    }

    private PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key: instantiateItem returns the same TextView it adds, so
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container for its layout params but not attached; the addView
            // below attaches it, and without it the page stays blank.
            TextView page = (TextView) mInflater.inflate(R.layout.item_guide, container, false);
            page.setText(PAGES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view instantiateItem added for this page.
            container.removeView((View) object);
        }
    };
}
