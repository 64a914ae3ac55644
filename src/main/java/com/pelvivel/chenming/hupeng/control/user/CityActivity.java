/*
 * Lets the user pick a destination city from a list of cities near the coordinates held by
 * BaseApplication. It asks UserBo for those cities and shows one page per city in a ViewPager.
 * When a page is selected, the city's text appears at once and the full-screen background fades to
 * that city's picture once the picture loads. Tapping a city's picture returns its longitude,
 * latitude and name with RESULT_OK and closes the screen. The shared list feeds both the adapter
 * and the page listener, and the drawables array carries the old and new picture into each fade.
 */
package com.pelvivel.chenming.hupeng.control.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.City;
import com.pelvivel.chenming.hupeng.view.ZoomOutPageTransformer;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.bitmap.GeekImageListener;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

//选择想去
public class CityActivity extends BaseActivity {

    @FindViewById(id = R.id.viewPager)
    private ViewPager viewPager;
    @FindViewById(id = R.id.img_bg)
    private ImageView img_bg;
    @FindViewById(id = R.id.tv_intro)
    private TextView tv_intro;


    /**
     * Shown before the city request and dismissed in both the success and the failure callback.
     */
    private WaitDialog waitDialog;
    /**
     * Backs cityAdapter and the page listener, so every position the pager reports is an index
     * into it; each successful load clears and refills it.
     */
    private ArrayList<City> list;
    @FindViewById(id = R.id.line)
    private View line;

    /**
     * Slot 0 holds the picture the background shows now (on a page change, the newer picture of a
     * fade) and slot 1 the newly loaded picture. The same array is filled again on the first load
     * and on every page change.
     */
    private Drawable[] drawables;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        // Created before initData so the image callbacks have an array to fill.
        drawables = new Drawable[2];
        initBar();
        // initView must run before initData, because it creates the list and waitDialog that
        // initData uses at once.
        initView();
        initData();
        initListener();
    }

    private void initData() {
        waitDialog.show();
        // The coordinates are whatever BaseApplication holds when the screen opens.
        UserBo.city(BaseApplication.getInstance().longitude, BaseApplication.getInstance().latitude, new ResultCallBack() {
            @Override
            public void onSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    list.clear();
                    list.addAll(result.getListObj(City.class));
                    // The adapter is set only after the list is filled, so the pager reads the
                    // final count; with an empty list the pager shows no pages.
                    viewPager.setAdapter(cityAdapter);
                    // 无城市时没有可展示的介绍和背景
                    if (list.isEmpty()) {
                        return;
                    }
                    tv_intro.setText(list.get(0).getContent());
                    // The picture on screen now becomes the starting picture of the fade.
                    drawables[0] = img_bg.getDrawable();
                    // GeekBitmap shows drawables[0] while loading; when the bitmap arrives it goes
                    // into slot 1 and a 500 ms fade runs from the old picture to the new one.
                    GeekBitmap.display(drawables[0], img_bg, list.get(0).getBgPicture(), new GeekImageListener() {
                        @Override
                        public void onLoadSuccess(String imageUri, View view, Bitmap loadedImage) {
                            drawables[1] = new BitmapDrawable(loadedImage);
                            TransitionDrawable td = new TransitionDrawable(drawables);
                            img_bg.setImageDrawable(td);
                            td.startTransition(500);
                        }
                    });
                } else {
                    result.printErrorMsg();
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
                // The parent's failure handling runs first, then the dialog is closed so it does
                // not stay over the screen.
                super.onFailed(what, url, tag, exception, responseCode, networkMillis);
                waitDialog.dismiss();
            }
        });
    }

    private void initView() {
        line.setVisibility(View.GONE);

        bar_backround.setBackgroundColor(Color.TRANSPARENT);
        bar_left.setImageResource(R.mipmap.ic_close);
        bar_title.setTextColor(Color.WHITE);
        bar_title.setText("选择想去");

        list = new ArrayList<>();

        waitDialog = new WaitDialog(mActivity);
        // Keeps up to five pages on each side of the current one alive, so nearby pages are not
        // rebuilt and their pictures not loaded again while swiping.
        viewPager.setOffscreenPageLimit(5);
        // The true argument makes the pager draw pages in reverse order.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
    }

    private void initListener() {
        bar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The text changes at once, while the background changes only after the new
                // picture has loaded.
                tv_intro.setText(list.get(position).getContent());
                // A fade still on screen gives its newer picture, so fades do not nest.
                drawables[0] = img_bg.getDrawable() instanceof TransitionDrawable
                        ? ((TransitionDrawable) img_bg.getDrawable()).getDrawable(1) : img_bg.getDrawable();
                // Same fade as on the first load: from drawables[0] to the newly loaded bitmap
                // over 500 ms.
                GeekBitmap.display(drawables[0], img_bg, list.get(position).getBgPicture(), new GeekImageListener() {
                    @Override
                    public void onLoadSuccess(String imageUri, View view, Bitmap loadedImage) {
                        drawables[1] = new BitmapDrawable(loadedImage);
                        TransitionDrawable td = new TransitionDrawable(drawables);
                        img_bg.setImageDrawable(td);
                        td.startTransition(500);
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each page is inflated anew and removed again in destroyItem, so no page view is reused for
     * another position.
     */
    private PagerAdapter cityAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = mInflater.inflate(R.layout.item_city, null);
            ImageView imageView = view.findViewById(R.id.img_city);
            // An image-processing query asking for a 750 by 875 fill-resized picture is appended
            // to the city's picture URL.
            GeekBitmap.display(imageView, list.get(position).getPicture() + "?x-oss-process=image/resize,m_fill,w_750,h_875,limit_0/auto-orient,0/quality,q_100");
            container.addView(view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller reads the extras "longtitude", "latitude" and "city", so these
                    // key strings have to match what it looks up.
                    Intent backMain = new Intent();
                    backMain.putExtra("longtitude", list.get(position).getLongitude());
                    backMain.putExtra("latitude", list.get(position).getLatitude());
                    backMain.putExtra("city", list.get(position).getName());
                    // position is final and captured by the listener, so each page returns its own
                    // city.
                    setResult(RESULT_OK, backMain);
                    finish();
                }
            });
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so a plain identity
            // comparison matches a view to its key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    };
}
