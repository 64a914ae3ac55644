/*
 * Shows the invoice-entry screen as a two-page ViewPager, with InvoiceFragment on the first page
 * and PersonalFragment on the second, and a text tab with an underline bar above each page.
 * Tapping a tab moves the pager to that page. Selecting a page, by tap or swipe, recolours the two
 * tabs and shows only the active tab's bar. Both listeners use page indices 0 and 1, which must
 * match the order in which initView fills fragmentList.
 */
package com.pelvivel.chenming.hupeng.control.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.adapter.MyFragmentPagerAdapter;
import com.pelvivel.chenming.hupeng.control.fragment.InvoiceFragment;
import com.pelvivel.chenming.hupeng.control.fragment.PersonalFragment;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

public class InvoiceActivity extends BaseActivity {
    @FindViewById(id = R.id.tv_company)
    private TextView tv_company;
    @FindViewById(id = R.id.tv_personal)
    private TextView tv_personal;
    @FindViewById(id = R.id.slide_rod)
    private View slide_rod;
    @FindViewById(id = R.id.slide_rod2)
    private View slide_rod2;
    @FindViewById(id = R.id.viewPager)
    private ViewPager viewPager;

    /**
     * Page order is the contract for both switch statements below: index 0 is InvoiceFragment and
     * index 1 is PersonalFragment.
     */
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private MyFragmentPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        initBar();

        //初始化view
        initView();
        //初始化数据
        initData();
        //初始化监听
        initListener();
    }

    private void initView() {
        bar_title.setText("填写发票信息");

        InvoiceFragment invoiceFragment = new InvoiceFragment();
        PersonalFragment personalFragment = new PersonalFragment();
        fragmentList.add(invoiceFragment);
        fragmentList.add(personalFragment);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);

        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // destroy either page's views or what was entered in them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void initData() {

    }

    private void initListener() {
        bar_left.setOnClickListener(clickListener);
        tv_company.setOnClickListener(clickListener);
        tv_personal.setOnClickListener(clickListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Runs after each page change, whether it came from a swipe or from a tab tap through
            // setCurrentItem. Any position other than 0 or 1 changes nothing.
            switch (position) {
                case 0:
                    tv_company.setTextColor(getResources().getColor(R.color.black_text));
                    tv_personal.setTextColor(getResources().getColor(R.color.gray_text));
                    slide_rod2.setVisibility(View.GONE);
                    slide_rod.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    tv_company.setTextColor(getResources().getColor(R.color.gray_text));
                    tv_personal.setTextColor(getResources().getColor(R.color.black_text));
                    slide_rod.setVisibility(View.GONE);
                    slide_rod2.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * One listener serves the back button and both tabs by switching on the view id. A tab tap
     * only moves the pager and leaves the restyling to onPageSelected.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.tv_company:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.tv_personal:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };
}
