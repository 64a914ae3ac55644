/*
 * Shows the order list as a three-page ViewPager over AllOrdersFragment, WaitPayOrdersFragment and
 * HadPayOrdersFragment, with a text tab and an underline bar for each page. A tab tap moves the
 * pager. The page-change listener then highlights the matching tab, shows only its bar, and sends
 * a broadcast naming the selected page so that registered receivers can react. The indices 0, 1
 * and 2 in both listeners depend on the order in which initView fills fragmentList.
 */
package com.pelvivel.chenming.hupeng.control.order;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.adapter.MyFragmentPagerAdapter;
import com.pelvivel.chenming.hupeng.control.fragment.AllOrdersFragment;
import com.pelvivel.chenming.hupeng.control.fragment.HadPayOrdersFragment;
import com.pelvivel.chenming.hupeng.control.fragment.WaitPayOrdersFragment;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

public class OrdersAtivity extends BaseActivity {

    /**
     * Also used as the broadcast action in onPageSelected, so any receiver must register for
     * exactly this string.
     */
    private static final String TAG = "OrderActivity";
    @FindViewById(id = R.id.tv_all)
    private TextView tv_all;
    @FindViewById(id = R.id.tv_waitpay)
    private TextView tv_waitpay;
    @FindViewById(id = R.id.tv_hadpay)
    private TextView tv_hadpay;
    @FindViewById(id = R.id.slide_rod)
    private View slide_all;
    @FindViewById(id = R.id.slide_rod2)
    private View slide_waitpay;
    @FindViewById(id = R.id.slide_rod3)
    private View slide_hadpay;
    @FindViewById(id = R.id.viewPager)
    private ViewPager viewPager;

    /**
     * Index 0 is all, 1 is wait and 2 is had, matching the "type" extras sent from onPageSelected.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        initBar();

        //初始化View
        initView();
        //初始化数据
        initData();
        //初始化监听
        initListener();
    }

    private void initView() {
        bar_backround.setBackgroundColor(Color.parseColor("#fafafa"));
        bar_title.setText("订单");

        AllOrdersFragment allFragment = new AllOrdersFragment();
        WaitPayOrdersFragment waitFragment = new WaitPayOrdersFragment();
        HadPayOrdersFragment hadFragment = new HadPayOrdersFragment();

        fragmentList.add(allFragment);
        fragmentList.add(waitFragment);
        fragmentList.add(hadFragment);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setCurrentItem(0);
        // Any page has at most two neighbours, so a limit of 3 keeps all three order fragments
        // alive once they are created.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void initData() {

    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        tv_all.setOnClickListener(clickListener);
        tv_waitpay.setOnClickListener(clickListener);
        tv_hadpay.setOnClickListener(clickListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // ViewPager does not call this for the page shown when the activity opens, so the first
        // broadcast goes out only after the user changes page.
        @Override
        public void onPageSelected(int position) {
            // A new intent is built for every selection. Its action is TAG, and the "type" extra
            // tells the receiver which list is now shown: "all", "wait" or "had". No broadcast is
            // sent for any other position.
            Intent intent = new Intent(TAG);
            switch (position) {
                case 0:
                    tv_all.setTextColor(getResources().getColor(R.color.black_text));
                    tv_waitpay.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_hadpay.setTextColor(getResources().getColor(R.color.gray_text));
                    // Exactly one of the three bars stays visible: the two inactive bars are
                    // hidden before the active one is shown.
                    slide_waitpay.setVisibility(View.GONE);
                    slide_hadpay.setVisibility(View.GONE);
                    slide_all.setVisibility(View.VISIBLE);
                    intent.putExtra("type", "all");
                    sendBroadcast(intent);
                    break;
                case 1:
                    tv_all.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_waitpay.setTextColor(getResources().getColor(R.color.black_text));
                    tv_hadpay.setTextColor(getResources().getColor(R.color.gray_text));
                    slide_hadpay.setVisibility(View.GONE);
                    slide_all.setVisibility(View.GONE);
                    slide_waitpay.setVisibility(View.VISIBLE);
                    intent.putExtra("type", "wait");
                    sendBroadcast(intent);
                    break;
                case 2:
                    tv_all.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_waitpay.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_hadpay.setTextColor(getResources().getColor(R.color.black_text));
                    slide_waitpay.setVisibility(View.GONE);
                    slide_all.setVisibility(View.GONE);
                    slide_hadpay.setVisibility(View.VISIBLE);
                    intent.putExtra("type", "had");
                    sendBroadcast(intent);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * A tab tap only calls setCurrentItem, and the restyling and the broadcast follow from
     * onPageSelected. Tapping the tab that is already shown produces neither, because the pager
     * ignores a move to its current item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.tv_all:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_waitpay:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.tv_hadpay:
                    viewPager.setCurrentItem(2);
                    break;
            }
        }
    };

}
