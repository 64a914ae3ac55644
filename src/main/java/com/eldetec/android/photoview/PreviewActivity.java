/*
 * Full-screen pager that shows pictures one at a time, with a title giving the page number out of
 * the total. The launching intent picks one of two modes. Either PHOTOS holds a serialized list of
 * Photo objects, shown from the first page, or photoWall holds a semicolon-separated string of
 * image addresses, with a start index under position. Each adapter method and the title update
 * test photos for null to choose the mode.
 */
package com.eldetec.android.photoview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.photoview.entity.Photo;
import com.eldetec.android.photoview.views.PhotoViewPager;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.R;

public class PreviewActivity extends GeekActivity {

	public static final String PHOTOS = "PHOTOS";

	private List<Photo> photos;
	private String photoWall;
	private String num;
	
	private TextView titleTv;
	private PhotoViewPager viewPager;
	private PagerAdapter adapter;
	private View backV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initViews();
		// PhotoActivity sends its selection here; when this extra is absent, photoWall and
		// position must both be set.
		photos = (List<Photo>) getIntent().getSerializableExtra(PHOTOS);
		photoWall = getIntent().getStringExtra("photoWall");
		num = getIntent().getStringExtra("position");
		
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		if(photos != null){
			titleTv.setText("1/" + photos.size());
		}else{
			// E.g. position "2" with photoWall "a;b;c" gives the title 3/3 and opens on the third
			// page.
			titleTv.setText(Integer.valueOf(num) + 1 + "/" + photoWall.split(";").length);
			viewPager.setCurrentItem(Integer.valueOf(num));
		}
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

	/**
	 * Only page selection matters here; it rewrites the title with the 1-based index.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if(photos != null){
				titleTv.setText(position + 1 + "/" + photos.size());
			}else{
				titleTv.setText(position + 1 + "/" + photoWall.split(";").length);
			}
		}

	};

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if(photos != null){
				return photos.size();
			}else{
				// Splits photoWall again on each call; the count is the number of
				// semicolon-separated parts.
				return photoWall.split(";").length;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView, added to the container and returned as the page key.
			// isViewFromObject compares that key by identity, and destroyItem removes it.
			PhotoView photoView = new PhotoView(container.getContext());
			if(photos != null){
				GeekBitmap.display(photoView,
						"file://" + photos.get(position).getPhotoPath());
			}else{
				String url = photoWall.split(";")[position];
				GeekBitmap.display(photoView,url);
			}
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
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
