/*
 * Lists the members of one companion group, named by the "companionId" extra, beneath the
 * sponsor's avatar and nickname. initData loads the Group through UserBo.group and only then
 * attaches the adapter, which reads the member list from that shared group field. When the
 * viewer's participate state is "publisher", AddListItem adds a swipe action chosen by the group's
 * type. A recruiting group gets a remove action, and an ongoing or complete group gets a report
 * action. Leaving through the bar's back button or the back key sets RESULT_OK.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.GroupReportDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.Group;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.List;

public class MyGroupActivity extends BaseActivity {

	@FindViewById(id = R.id.listView)
	private SwipeMenuListView listView;
	@FindViewById(id = R.id.img_sponsor)
	private ImageView img_sponsor;
	@FindViewById(id = R.id.tv_sponsor)
	private TextView tv_sponsor;
	
	private String companionId;
	/**
	 * Null until the load succeeds. The adapter, the swipe handlers and the sponsor click all read
	 * from it.
	 */
	private Group group;
	private WaitDialog waitDialog;
	/**
	 * Reassigned each time a menu creator builds a menu, so it holds only the most recently built
	 * item.
	 */
	private SwipeMenuItem deleteItem;
	private CancelDialog cancelDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);
		companionId = getIntent().getStringExtra("companionId");
		initBar();
		initView();
		// Listeners are set before the data arrives, which is why the sponsor click checks group
		// for null.
		initListener();
		initData();
	}

	private void initView() {
		bar_title.setText("小组成员");
		waitDialog = new WaitDialog(mActivity);
		cancelDialog = new CancelDialog(mActivity);
	}

	private void initData() {
		waitDialog.show();
		UserBo.group(companionId, new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int what, Result result) {
				waitDialog.dismiss();
				if(result.isSuccess()){
					group = result.getObj(Group.class);
					// The adapter is attached only here, after group is set, because its getCount
					// dereferences group.
					listView.setAdapter(adapter);
					GeekBitmap.display(img_sponsor, Window.toPx(47), group.getAvatarUrl()+"?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
					tv_sponsor.setText(group.getNickName());
					// Swipe actions are added only for the publisher; other viewers get a plain
					// list.
					if(group.getParticipateState().equals("publisher")){
						AddListItem(group.getType());
					}
				}else{
					result.printErrorMsg();
				}
			}
		});
	}

	private void initListener() {
		bar_left.setOnClickListener(clickListener);
		img_sponsor.setOnClickListener(clickListener);
	}
	
	/**
	 * A type other than the three handled values leaves the list without a swipe menu.
	 */
	private void AddListItem(String state){
		if(state.equals("recruiting")){
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				
				@Override
				public void create(SwipeMenu menu) {
					deleteItem = new SwipeMenuItem(mActivity);
					deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
					deleteItem.setWidth(Window.toPx(63));
					deleteItem.setTitleSize(16);
					deleteItem.setTitle("移除");
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
					
				}
			};
			listView.setMenuCreator(creator);
			listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
					// Asks for confirmation first; the removal happens only when the dialog's yes
					// button is pressed.
					cancelDialog.initData("remove", group.getUserList().get(position).getNickName());
					cancelDialog.show();
					// The yes listener is replaced on every swipe, so the button acts on the row
					// swiped most recently.
					cancelDialog.btn_yes.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							cancelDialog.dismiss();
							// The row position doubles as the member index, because the adapter
							// maps rows one-to-one onto getUserList.
							Remove("remove", group.getUserList().get(position).getId(), companionId, position);
						}
					});
					return false;
				}
				
				@Override
				public void onMenuItem(int position, SwipeMenu menu) {
				}
			});
		}else if(state.equals("ongoing") || state.equals("complete")){
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				
				@Override
				public void create(SwipeMenu menu) {
					deleteItem = new SwipeMenuItem(mActivity);
					deleteItem.setBackground(new ColorDrawable(getResources().getColor(R.color.red)));
					deleteItem.setWidth(Window.toPx(63));
					deleteItem.setTitleSize(16);
					deleteItem.setTitle("举报");
					deleteItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(deleteItem);
					
				}
			};
			listView.setMenuCreator(creator);
			listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
					// The reported member is picked by row position, the same index the adapter
					// uses.
					String id = group.getUserList().get(position).getId();
					GroupReportDialog groupReportDialog = new GroupReportDialog(mActivity);
					groupReportDialog.type("publisherreport",id);
					groupReportDialog.show();
					return false;
				}
				
				@Override
				public void onMenuItem(int position, SwipeMenu menu) {
				}
			});
		}
	}
	
	/**
	 * The state argument goes straight to UserBo.remove. The local list changes only after the
	 * server reports success, so a failed call leaves the row in place.
	 */
	private void Remove(String state,String id,String companionId,final int position){
		waitDialog.show();
		UserBo.remove(state, id, companionId, new NewResultCallBack() {
			
			@Override
			public void onResultSuccess(int what, Result result) {
				waitDialog.dismiss();
				if(result.isSuccess()){
					group.getUserList().remove(position);
					// Makes getCount and getView read the shortened member list again.
					adapter.notifyDataSetChanged();
				}else{
					result.printErrorMsg();
				}
			}
		});
	}
	
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			List<UserList> userList = group.getUserList();
			// A missing member list counts as zero rows instead of failing.
			return userList == null ? 0 : group.getUserList().size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a member; rows look members up in group
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A fresh row builds its ViewHolder and stores it as the tag, and a recycled row
			// reuses it, so every field below must be set on each call.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_list_grouplist, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			GeekBitmap.display(viewHolder.img_userAvg, Window.toPx(37),group.getUserList().get(position).getAvatarUrl()+"?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
			viewHolder.tv_userName.setText(group.getUserList().get(position).getNickName());
			viewHolder.tv_signature.setText(group.getUserList().get(position).getSignature());
			// The divider is hidden on the last row, but row 0 always shows it. With three rows,
			// rows 0 and 1 show it and row 2 hides it. With one row, row 0 is both last and first,
			// so it ends up shown.
			if(position == group.getUserList().size() -1){
				viewHolder.line.setVisibility(View.GONE);
			}else{
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			if(position == 0){
				viewHolder.line.setVisibility(View.VISIBLE);
			}
			// A new listener is set on every bind, so a recycled row opens the member it currently
			// shows.
			viewHolder.img_userAvg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, UserInfoActivity.class);
					intent.putExtra("userId", group.getUserList().get(position).getId());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder {
			View line;
			ImageView img_userAvg;
			TextView tv_userName;
			TextView tv_signature;

			public ViewHolder(View convertView) {
				line = convertView.findViewById(R.id.line);
				img_userAvg = convertView.findViewById(R.id.img_userAvg);
				tv_userName = convertView.findViewById(R.id.tv_userName);
				tv_signature = convertView.findViewById(R.id.tv_signature);
			}
		}
	};
	
	private View.OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bar_left:
				// RESULT_OK is set with no data before finishing, just as on the back-key path.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.img_sponsor:
				// Until the group has loaded there is no sponsor to open.
				if (group == null) break;
				Intent intent = new Intent();
				intent.setClass(mActivity, UserInfoActivity.class);
				intent.putExtra("userId", group.getUserId());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is handled here the same way as the bar's back button, so both exits
			// report RESULT_OK.
			setResult(RESULT_OK);
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
