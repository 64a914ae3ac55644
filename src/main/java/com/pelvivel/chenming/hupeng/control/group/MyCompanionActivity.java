/*
 * Shows the groups that the user named by the "userId" extra has joined as a swipeable pager,
 * under a title taken from the "title" extra. initData fetches the list through UserBo.groupList
 * into the shared list field, and the pager adapter reads that same list and adds one closing page
 * after the groups. Tapping a group page opens GroupActivity with request code 1. A RESULT_OK
 * reply carrying an "index" extra drops that entry and rebuilds the pages. An empty or failed load
 * shows layout_null instead of the pager.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.GroupList;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.view.ZoomOutPageTransformer;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

public class MyCompanionActivity extends BaseActivity {
	
	@FindViewById(id = R.id.viewPager)
	private ViewPager viewPager;
	@FindViewById(id = R.id.layout_null)
	private LinearLayout layout_null;
	/**
	 * Not injected: every instantiateItem call reassigns it, so it points at the closing-page
	 * container of whichever page was inflated most recently.
	 */
	private LinearLayout layout_last;
	@FindViewById(id = R.id.tv_null)
	private TextView tv_null;
	
	private String userId;
	private String title;
	/**
	 * Backing data for the pager, created in initView and refilled on each successful load. Its
	 * positions are the page positions, and the page at list.size() is the closing page.
	 */
	private ArrayList<GroupList> list;
	private WaitDialog waitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycompainion);
		// Both extras are read before initView and initData, which use title and userId.
		userId = getIntent().getStringExtra("userId");
		title = getIntent().getStringExtra("title");
		initBar();
		initView();
		// initData must run after initView, because it shows waitDialog and fills list, and both
		// are created there.
		initData();
		initListener();
	}

	private void initView() {
		bar_backround.setBackgroundColor(Color.WHITE);
		bar_title.setText(title);
		list = new ArrayList<GroupList>();
		waitDialog = new WaitDialog(mActivity);
		// Keeps one page alive on each side, so with two groups plus the closing page, all three
		// pages stay built while the middle one is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
	}

	private void initData() {
		waitDialog.show();
		UserBo.groupList(userId, new ResultCallBack() {
			
			@Override
			public void onSuccess(int what, Result result) {
				waitDialog.dismiss();
				// A failed request falls through to the same empty-state message as an empty list.
				if(result.isSuccess()){
					list.clear();
					list.addAll(result.getListObj(GroupList.class));
					if(list.size() == 0){
						// Compares against the logged-in user from UserCache to choose between the
						// message addressed to the viewer and the one about someone else.
						if(userId.equals(UserCache.getUser().getId())){
							tv_null.setText("你还没有结伴...");
						}else{
							tv_null.setText("这个家伙还没有结伴，快拉上他一起玩耍！");
						}
						layout_null.setVisibility(View.VISIBLE);
					}else{
						// The adapter is attached only when there is at least one group, so an
						// empty list never shows the closing page on its own.
						viewPager.setAdapter(pagerAdapter);
					}
				}else{
					if(userId.equals(UserCache.getUser().getId())){
						tv_null.setText("你还没有结伴...");
					}else{
						tv_null.setText("这个家伙还没有结伴，快拉上他一起玩耍！");
					}
					layout_null.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	private void initListener() {
		bar_left.setOnClickListener(clickListener);
	}
	
	/**
	 * Pages are plain Views: instantiateItem adds the inflated view to the container and returns
	 * it as the key, isViewFromObject compares by identity, and destroyItem removes it.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {
		
		// Number of getItemPosition calls still to answer with POSITION_NONE after the last
		// notifyDataSetChanged.
		private int mChildCount = 0;
		
		@Override
		public void notifyDataSetChanged() {
			// The base PagerAdapter reports existing pages as unchanged, which would leave stale
			// pages and stale captured positions after a removal. Recording the count makes the
			// following getItemPosition calls return POSITION_NONE, so the ViewPager rebuilds
			// those pages. For example, after removing one of three groups getCount is 3, so up to
			// three live pages are rebuilt.
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Once the counter reaches zero, later calls fall back to the default answer.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}

			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			// One more than the group count, because the final position is the closing page. Three
			// groups give four pages: positions 0 to 2 for groups and 3 for the closing page.
			return list.size() + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new view is inflated for every page, so avatar slots left unset below keep their
			// layout defaults instead of showing images from another page.
			View view = mInflater.inflate(R.layout.fragment_compainion, null);
			layout_last = view.findViewById(R.id.layout_last);
			ImageView img_companion = view.findViewById(R.id.img_companion);
			// The closing page hides the cover image, shows only layout_last, and gets no click
			// listener.
			if(position == list.size()){
				img_companion.setVisibility(View.GONE);
				layout_last.setVisibility(View.VISIBLE);
			}else{
				layout_last.setVisibility(View.GONE);
				img_companion.setVisibility(View.VISIBLE);
				ImageView img_actType = view.findViewById(R.id.img_actType);
				ImageView img_status = view.findViewById(R.id.img_status);
				ImageView img_sponsor = view.findViewById(R.id.img_sponsor);
				TextView tv_title = view.findViewById(R.id.tv_title);
				TextView tv_content = view.findViewById(R.id.tv_content);
				tv_title.setText(list.get(position).getRouteTitle());
				tv_content.setText(list.get(position).getCompanionSlogan());
				ImageView img_user0 = view.findViewById(R.id.img_user0);
				ImageView img_user1 = view.findViewById(R.id.img_user1);
				ImageView img_user2 = view.findViewById(R.id.img_user2);
				ImageView img_user3 = view.findViewById(R.id.img_user3);
				// A processing query is appended to the picture URL asking for a 300 by 350
				// fill-cropped copy. The avatar URLs below ask for 175 by 175.
				GeekBitmap.display(img_companion,list.get(position).getRoutePicture()+"?x-oss-process=image/resize,m_fill,w_300,h_350,limit_0/auto-orient,0/quality,q_100");
				GeekBitmap.display(img_sponsor, Window.toPx(47), list.get(position).getAvatarUrl()+"?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				img_actType.setBackgroundResource(list.get(position).getRouteType().getIcoId());
				img_status.setBackgroundResource(list.get(position).getType().getIcoId());
				// Fills at most four member avatars in list order. Six members show the first
				// four, two members fill img_user0 and img_user1, and an empty member list fills
				// none.
				if(list.get(position).getUserList().size() >= 4){
					GeekBitmap.display(img_user0, Window.toPx(36), list.get(position).getUserList().get(0).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					GeekBitmap.display(img_user1, Window.toPx(36), list.get(position).getUserList().get(1).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					GeekBitmap.display(img_user2, Window.toPx(36), list.get(position).getUserList().get(2).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					GeekBitmap.display(img_user3, Window.toPx(36), list.get(position).getUserList().get(3).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				}else if(list.get(position).getUserList().size() == 3){
					GeekBitmap.display(img_user0, Window.toPx(36), list.get(position).getUserList().get(0).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					GeekBitmap.display(img_user1, Window.toPx(36), list.get(position).getUserList().get(1).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					GeekBitmap.display(img_user2, Window.toPx(36), list.get(position).getUserList().get(2).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				}else if(list.get(position).getUserList().size() == 2){
					GeekBitmap.display(img_user0, Window.toPx(36), list.get(position).getUserList().get(0).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					GeekBitmap.display(img_user1, Window.toPx(36), list.get(position).getUserList().get(1).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				}else if(list.get(position).getUserList().size() == 1){
					GeekBitmap.display(img_user0, Window.toPx(36), list.get(position).getUserList().get(0).getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				}
				// position is captured when the page is built. It stays correct after a removal
				// only because notifyDataSetChanged forces the pages to be rebuilt.
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent detail = new Intent();
						detail.setClass(mActivity, GroupActivity.class);
						// The index is sent as a String, matching how onActivityResult reads it
						// back with getStringExtra.
						detail.putExtra("index", "" + (position));
						detail.putExtra("id", list.get(position).getCompanionId());
						// Request code 1 is the only code onActivityResult acts on.
						startActivityForResult(detail, 1);
					}
				});
			}
			container.addView(view);
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			container.removeView(view);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing changes unless the reply is RESULT_OK and carries a non-empty index.
		if(resultCode == RESULT_OK && data != null && !TextUtils.isEmpty(data.getStringExtra("index"))){
			int index = Integer.valueOf(data.getStringExtra("index"));
			switch (requestCode) {
			case 1:
				// The list must shrink before notifyDataSetChanged, since that call reads the new
				// count through getCount.
				list.remove(index);
				pagerAdapter.notifyDataSetChanged();
				if(list.size() == 0){
					// With no groups left the adapter still reports the closing page, so the
					// pager's children are cleared directly and layout_null takes over.
					viewPager.removeAllViews();
					layout_null.setVisibility(View.VISIBLE);
				}else{
					// If groups remain, any visible empty-state panel is hidden.
					if(layout_null.getVisibility() == View.VISIBLE){
						layout_null.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the bar's back button is registered with this listener, and it just closes the
			// screen.
			switch (v.getId()) {
			case R.id.bar_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
}
