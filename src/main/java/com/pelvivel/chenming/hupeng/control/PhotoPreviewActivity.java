/*
 * Shows a full-screen, swipeable gallery of photos that arrive as one semicolon-separated string,
 * opening at a given page. onCreate splits the string into photoWalls, which both the pager
 * adapter and the title counter read. The page listener keeps the title as current page over
 * total. Each page inflates a zoomable image view and a spinner that is hidden once loading ends,
 * whether it succeeds or fails.
 */
package com.pelvivel.chenming.hupeng.control;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.R;
import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.photoview.views.PhotoViewPager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

public class PhotoPreviewActivity extends GeekActivity {
    //数据
    private String num;
    /**
     * One URL per page; its length is the page count.
     */
    private String[] photoWalls;
    //视图
    private PhotoViewPager viewPager;
    private TextView titleTv;
    private View backV;
    //适配
    private PagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        initViews();

        // The photoWall and position extras must both be present; for example "a.jpg;b.jpg;c.jpg"
        // gives three pages.
        photoWalls = getIntent().getStringExtra("photoWall").split(";");
        num = getIntent().getStringExtra("position");
        adapter = new ViewPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Position "0" shows "1/3" for three photos; any other value is shown as given.
        if (num.equals("0")) {
            titleTv.setText("1/" + photoWalls.length);
        } else {
            titleTv.setText(num + "/" + photoWalls.length);

        }
        // position must be a decimal integer string, since Integer.valueOf throws otherwise; it is
        // used as a zero-based page index.
        viewPager.setCurrentItem(Integer.valueOf(num));
        backV.setOnClickListener(clickListener);
    }

    private void initViews() {
        titleTv = findViewById(R.id.title);
        backV = findViewById(R.id.back);
        viewPager = findViewById(R.id.view_pager);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mActivity.finish();

        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based page to one-based, so page index 1 of 3 shows "2/3".
            titleTv.setText(position + 1 + "/" + photoWalls.length);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoWalls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, so the page can be added below with full-size layout
            // params.
            View imageLayout = mInflater.inflate(R.layout.item_photo_preview, container, false);
            PhotoView imageView = imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = imageLayout.findViewById(R.id.loading);
            // The query appended to each URL requests the picture fitted within 1024 by 1024, as
            // JPEG at quality 90.
            GeekBitmap.display(imageView, photoWalls[position] + "?x-oss-process=image/resize,m_lfit,w_1024,h_1024,limit_0/auto-orient,0/quality,q_90/format,jpg", new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // The spinner is hidden on failure as well as on success, leaving an empty
                    // image area when a load fails.
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });
            container.addView(imageLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The page view itself is returned as the key object, which isViewFromObject and
            // destroyItem rely on.
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
