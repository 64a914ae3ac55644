/*
 * Home screen: a full-height pager of project pages, with a scrolling detail section and a side
 * drawer of links to other screens. onCreate sizes the views, starts a location request and fires
 * independent server calls for settings, message dots, chat connection, reminders and a version
 * check. A location with a description leads to initData, whose Main result MainView turns into
 * one page view per project before getProDetail fills the detail list and the FUN pager for the
 * first project. listData and views stay index-aligned, and BaseApplication's projectId tracks the
 * current page for sharing, detail reloads and FUN paging.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.adapter.FUNAdapter;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.friends.GoodFriendsActivity;
import com.pelvivel.chenming.hupeng.control.group.GroupActivity;
import com.pelvivel.chenming.hupeng.control.group.MyCompanionActivity;
import com.pelvivel.chenming.hupeng.control.group.NewActivity;
import com.pelvivel.chenming.hupeng.control.order.OrdersAtivity;
import com.pelvivel.chenming.hupeng.control.order.TopActivity;
import com.pelvivel.chenming.hupeng.control.settting.SettingActivity;
import com.pelvivel.chenming.hupeng.control.user.CityActivity;
import com.pelvivel.chenming.hupeng.control.user.MessageListActivity;
import com.pelvivel.chenming.hupeng.control.user.UserInfoActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.GroupRemindDialog;
import com.pelvivel.chenming.hupeng.dialog.NewActRemindDialog;
import com.pelvivel.chenming.hupeng.dialog.ShareDialog;
import com.pelvivel.chenming.hupeng.dialog.UpdateDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.CompanionForm;
import com.pelvivel.chenming.hupeng.entity.Detail;
import com.pelvivel.chenming.hupeng.entity.FUNTime;
import com.pelvivel.chenming.hupeng.entity.Main;
import com.pelvivel.chenming.hupeng.entity.MessagePonit;
import com.pelvivel.chenming.hupeng.entity.NewAct;
import com.pelvivel.chenming.hupeng.entity.Notification;
import com.pelvivel.chenming.hupeng.entity.ProjiectList;
import com.pelvivel.chenming.hupeng.entity.Remind;
import com.pelvivel.chenming.hupeng.entity.Update;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.service.UpdateService;
import com.pelvivel.chenming.hupeng.utils.CommUtils;
import com.pelvivel.chenming.hupeng.view.DrawerScollView;
import com.pelvivel.chenming.hupeng.view.DrawerViewPager;
import com.pelvivel.chenming.hupeng.view.NoScrollListView;
import com.pelvivel.chenming.hupeng.view.SixImageView;
import com.pelvivel.chenming.hupeng.view.ZoomOutPageTransformer;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.JSONUtil;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import io.rong.imkit.RongIM;
import io.rong.imkit.bo.ConnectResult;
import io.rong.imkit.bo.RongIMBo;
import io.rong.imkit.bo.RongIMConnectCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 *
 */
public class HomeActivity extends BaseActivity {

	/**
	 * Side menu container; bar_img opens it from the start edge, and most menu clicks that start
	 * another screen call closeDrawers right after.
	 */
	@FindViewById(id = R.id.drawer_layout)
	public DrawerLayout drawer_layout;
	/* side menu */
	@FindViewById(id = R.id.img_share)
	private ImageView img_share;
	/**
	 * Shown or hidden from the notice flag of the messagePoint response.
	 */
	@FindViewById(id = R.id.img_point)
	private ImageView img_point;
	/**
	 * Passed to drawerScollView as its title bar.
	 */
	@FindViewById(id = R.id.top)
	private View topLayout;
	/**
	 * Passed to drawerScollView as the current elastic layout and moved vertically while the main
	 * pager is dragged.
	 */
	@FindViewById(id = R.id.b_elastic_layout)
	private View bElasticLayout;
	@FindViewById(id = R.id.elastic_layout)
	private View elasticLayout;
	/**
	 * Made visible only when the cached user's avatar audit state is "reject".
	 */
	@FindViewById(id = R.id.bg_autid_state)
	private TextView bg_autid_state;
	/**
	 * Friend-message dot: set from the friend flag of messagePoint, and also made visible by the
	 * unread-count listener.
	 */
	@FindViewById(id = R.id.img_point2)
	private ImageView img_point2;
	@FindViewById(id = R.id.layout_friends)
	private RelativeLayout layout_friends;
	@FindViewById(id = R.id.left_top_layout)
	private LinearLayout leftToplayoutBtn;
	@FindViewById(id = R.id.img_headport)
	private ImageView img_headport;
	@FindViewById(id = R.id.tv_nickName)
	private TextView tv_nickName;
	@FindViewById(id = R.id.img_sex)
	private ImageView img_sex;
	@FindViewById(id = R.id.tv_top)
	private TextView tv_top;
	@FindViewById(id = R.id.tv_activity)
	private TextView tv_activity;
	@FindViewById(id = R.id.tv_partner)
	private TextView tv_partner;
	@FindViewById(id = R.id.layout_news)
	private RelativeLayout layout_news;
	@FindViewById(id = R.id.tv_order)
	private TextView tv_order;
	@FindViewById(id = R.id.layout_share)
	private RelativeLayout layout_share;
	@FindViewById(id = R.id.layout_rule)
	private RelativeLayout layout_rule;
	@FindViewById(id = R.id.tv_setting)
	private TextView tv_setting;
	/**
	 * Height is set in initView to screen height minus status bar height.
	 */
	@FindViewById(id = R.id.view_pager_layout)
	private RelativeLayout viewPageLayout;
	/**
	 * Main project pager; its pages are the entries of views, served by pagerAdapter.
	 */
	@FindViewById(id = R.id.drawer_vp)
	private DrawerViewPager viewPager;
	@FindViewById(id = R.id.drawer_sv)
	private DrawerScollView drawerScollView;
	@FindViewById(id = R.id.img_top)
	private ImageView img_top;
	@FindViewById(id = R.id.img_location)
	private ImageView img_location;
	@FindViewById(id = R.id.img_wish_go)
	private ImageView img_wish_go;
	/**
	 * Plain LinearLayout that addDetailView fills with one image row per route-introduction entry.
	 */
	@FindViewById(id = R.id.listView_intro)
	private LinearLayout listView_intro;
	/**
	 * Companion group list; row position indexes companionForm, both for display and for the click
	 * that opens GroupActivity.
	 */
	@FindViewById(id = R.id.listView_group)
	private NoScrollListView listView_group;
	@FindViewById(id = R.id.title)
	private LinearLayout title;
	/**
	 * routePhotoIv and bRoutePhotoIv always show the same picture: the sold-out picture when
	 * soldout is "y", otherwise the route picture.
	 */
	@FindViewById(id = R.id.route_photo)
	private ImageView routePhotoIv;
	@FindViewById(id = R.id.b_route_photo)
	private ImageView bRoutePhotoIv;
	@FindViewById(id = R.id.bar_img)
	private ImageView bar_img;
	@FindViewById(id = R.id.buy)
	private View buyV;
	@FindViewById(id = R.id.tv_problem)
	private TextView tv_problem;

	/**
	 * Second pager for FUN items; shown or hidden by the result of the first FUN request in
	 * getProDetail.
	 */
	@FindViewById(id = R.id.viewPager)
	private DrawerViewPager viewPager_FUN;

	/**
	 * Shown while initData, morePro and LoadingMoreFunTime wait for the server, and dismissed in
	 * their callbacks.
	 */
	private WaitDialog waitDialog;
	private CancelDialog cancelDialog;
	private NewActRemindDialog newActRemindDialog;// 新活动提示
	private GroupRemindDialog remindDialog;// 提示框

	/**
	 * Created by initBDLoaction, stopped once a location with a description arrives, and stopped
	 * again in onDestroy.
	 */
	public LocationClient mLocationClient = null;

	/**
	 * Rebuilt in each addDetailView; read by the group list adapter and by itemClickListener.
	 */
	private ArrayList<CompanionForm> companionForm;
	private ArrayList<UserList> userList;
	/**
	 * Created in initView, so initView must run before the remind callback adds to it.
	 */
	private ArrayList<Remind> remindList;// 提示
	private ArrayList<NewAct> newActList;

	/**
	 * Shared with funAdapter: cleared and refilled for the first page, appended by
	 * LoadingMoreFunTime before notifyDataSetChanged.
	 */
	private ArrayList<FUNTime> funTimelist;
	private FUNAdapter funAdapter;

	/**
	 * Page views for viewPager; entry i belongs to listData entry i, which onPageSelected relies
	 * on.
	 */
	private List<View> views;
	/**
	 * Screen height minus status bar minus Window.toPx(80); handed to drawerScollView as the pager
	 * height.
	 */
	private int searchLayoutTop = 0;
	/**
	 * After MainView this refers to the list returned by main.getProjiectList(); morePro then
	 * appends further batches to it.
	 */
	private List<ProjiectList> listData = new ArrayList<>();
	private Detail detail;
	/**
	 * Share dialog inputs, set from the last successful detail load; null until then.
	 */
	private String title_str, content, picUrl;
	private boolean isResume = false;
	private ArrayList<String> intro;
	/**
	 * soldout is "y" for a sold-out current project; empty means no project loaded yet. longtitude
	 * and latitude come from location or the city picker and feed initData and morePro.
	 */
	private String soldout, longtitude, latitude;
	private User user;
	/**
	 * Double-back-to-exit flag, cleared by a delayed runnable 2000 ms after the first press.
	 */
	private boolean isExit = false;
	/**
	 * Set when the share dialog opens; while true, onResume does not move focus to the pager.
	 */
	private boolean isShareBack = false;
	/**
	 * Cursor sent by morePro; after every successful load it becomes the server sort plus one,
	 * e.g. server sort "3" makes the next request send "4".
	 */
	private int sort = 2;
	/**
	 * Last page offset applied to bElasticLayout, so repeated identical offsets are skipped.
	 */
	private int lastPositionOffsetPixels = 0;
	private ShareDialog shareDialog;

	private Main main;
	/**
	 * Last inflated page view; null means no page has ever been built, which the location listener
	 * uses to decide on the error view.
	 */
	private View mianView;
	private LinearLayout layout_loading_failed;
	private boolean isLoadingSuccess;

	/**
	 * Count of FUN pages loaded: 0 before the first load, 1 after it, then plus one per
	 * LoadingMoreFunTime success.
	 */
	private int pageNum = 0;

	/**
	 * The order matters: initView creates remindList and newActList, which initDialog's callbacks
	 * fill, and sets user, which initRongYun reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initBar();
		initView();
		initBDLoaction();
		initSetting();
		initMessage();
		initRongYun();

		initDialog();

		initListener();

		/**
		 * 更新
		 */
		Update();
	}

	/**
	 * Asks the server for the newest version and, if it ranks higher than the installed version
	 * name, offers an UpdateDialog.
	 */
	private void Update() {
		UserBo.update(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					final Update update = result.getObj(Update.class);
					// Versions are compared part by part as numbers (a longer part is the larger),
					// so "1.10" ranks above "1.9" and a missing part counts as "0". The dialog
					// appears only when the server version ranks higher than the installed one.
					String[] newer = update.getVersion().split("\\."), mine = CommUtils.getVersionName(mActivity).split("\\.");
					int state = 0;
					// Loop stops at the first differing part, e.g. "2.0" against "2.0.1": parts 0
					// and 1 are equal, part 2 compares the padded "0" with "1", state goes
					// negative and no dialog is shown.
					for (int k = 0; state == 0 && k < Math.max(newer.length, mine.length); k++) {
						String newerPart = k < newer.length ? newer[k] : "0", minePart = k < mine.length ? mine[k] : "0";
						// For parts of equal length, String.compareTo of digit strings gives the
						// same order as their numeric values.
						state = newerPart.length() != minePart.length() ? newerPart.length() - minePart.length() : newerPart.compareTo(minePart);
					}
					if (state > 0) {
						final UpdateDialog updateDialog = new UpdateDialog(mActivity);
						updateDialog.setTitle(update.getUpdateTitle(),update.getUpdateContent());
						updateDialog.show();
						// Download click passes the server's download URL to UpdateService under
						// the "URL" key, then closes the dialog.
						updateDialog.setListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mActivity, UpdateService.class);
								intent.putExtra("URL", update.getDownloadUrl());
								startService(intent);
								PrintUtil.toastMakeText("正在下载最新版APP");
								updateDialog.dismiss();
							}
						});
					}
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	/**
	 * Sets both menu dots from server flags: "y" shows a dot and any other value hides it. Runs at
	 * start and again after returning with RESULT_OK from the message list (code 2) or friends
	 * list (code 4).
	 */
	private void initMessage() {
		UserBo.messagePoint(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					MessagePonit ponit = result.getObj(MessagePonit.class);

					if (ponit.getNoticeMessage().equals("y")) {
						img_point.setVisibility(View.VISIBLE);
					} else {
						img_point.setVisibility(View.GONE);
					}
					if (ponit.getFriendMessage().equals("y")) {
						img_point2.setVisibility(View.VISIBLE);
					} else {
						img_point2.setVisibility(View.GONE);
					}

				}
			}
		});

	}

	/**
	 * Builds a new client each time; ErrorView's retry calls this again, so a fresh client
	 * replaces the field and gets its own listener and start.
	 */
	private void initBDLoaction() {
		mLocationClient = new LocationClient(mActivity); // 声明LocationClient类
		initLocation();
		mLocationClient.registerLocationListener(locationListener); // 注册监听函数
		mLocationClient.start();
	}

	/**
	 * Two independent requests. remind adds to remindList without clearing it, then shows a dialog
	 * for the first entry only when that entry's isRead is "n"; newActRemind replaces newActList
	 * and shows its first entry unless its recommended flag is "y".
	 */
	private void initDialog() {
		UserBo.remind(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					remindList.addAll(result.getListObj(Remind.class));
					if (!remindList.isEmpty() && remindList.get(0).getIsRead().equals("n")) {
						remindDialog = new GroupRemindDialog(mActivity);
						remindDialog.Data(remindList.get(0).getId(), remindList.get(0).getContent(),
								remindList.get(0).getType(), remindList.get(0).getTypeId());
						remindDialog.show();
					}
				}
			}
		});

		UserBo.newActRemind(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					newActList.clear();
					newActList.addAll(result.getListObj(NewAct.class));
					if (!newActList.isEmpty() && !newActList.get(0).getRecommended().equals("y")) {
						newActRemindDialog = new NewActRemindDialog(mActivity);
						newActRemindDialog.Data(newActList.get(0));
						newActRemindDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Stores the server's Notification settings in UserCache; failure only prints the error.
	 */
	private void initSetting() {
		UserBo.setting(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					UserCache.putNotification(result.getObj(Notification.class));
				} else {
					result.printErrorMsg();
				}
			}
		});

	}

	/**
	 * With no cached user the header and avatar setup is skipped. For a 1920 px screen with a 72
	 * px status bar the page layout becomes 1848 px tall, and if toPx(80) gives 240,
	 * searchLayoutTop is 1608.
	 */
	private void initView() {
		user = UserCache.getUser();
		waitDialog = new WaitDialog(mActivity);
		views = new ArrayList<>();
		if (user != null) {
			if (user.getAvatarUrlAudit().equals("reject")){// 头像审核认定未通过
				bg_autid_state.setVisibility(View.VISIBLE);
			}else {
				bg_autid_state.setVisibility(View.GONE);
			}
			// The same resize query suffix is appended to avatar URLs here, in onActivityResult
			// and in the chat user-info provider.
			GeekBitmap.display(img_headport, Window.toPx(45),
					user.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
			GeekBitmap.display(bar_img, Window.toPx(30),
					user.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
			tv_nickName.setText(user.getNickName());
			if (user.getSex().equals("male")) {
				img_sex.setBackgroundResource(R.mipmap.ic_boy);
			} else {
				img_sex.setBackgroundResource(R.mipmap.ic_girl);
			}
		}

		int phoneScreenHeight = Window.getHeight();

		phoneScreenHeight -= Window.getStatusBarHeight();

		ViewGroup.LayoutParams layoutParams = viewPageLayout.getLayoutParams();

		layoutParams.height = phoneScreenHeight;

		viewPageLayout.setLayoutParams(layoutParams);
		searchLayoutTop = phoneScreenHeight - Window.toPx(80);
		drawerScollView.setViewPageHeight(searchLayoutTop);
		drawerScollView.setTitleBar(topLayout);
		drawerScollView.setElasticLayout(elasticLayout);
		drawerScollView.setCurrentElasticLayout(bElasticLayout);
		drawerScollView.setShareLayout(layout_share);
		// On the scroll view's first scroll to the bottom, the listener reloads the detail of the
		// current projectId.
		drawerScollView.setOnFirstScrollToBottomListener(onFirstScrollToBottomListener);
		viewPager.setScrollView(drawerScollView);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnOnLoadMoreListener(onViewpagerLoadMore);
		viewPager.setCurrentItem(0);

		// These lists are created before any callback that fills them can run.
		remindList = new ArrayList<>();
		funTimelist = new ArrayList<>();
		newActList = new ArrayList<>();
		viewPager_FUN.setOffscreenPageLimit(1);
		viewPager_FUN.setPageTransformer(true, new ZoomOutPageTransformer());
		viewPager_FUN.setOnOnLoadMoreListener(onFunViewpagerLoadMore);
		viewPager_FUN.setCurrentItem(0);
	}

	/**
	 * First-page load for the given coordinates with an empty sort; success stores main, advances
	 * sort and lets MainView rebuild every page.
	 */
	private void initData(String longitude, String latitude) {
		waitDialog.show();
		UserBo.main(longitude, latitude, "", new NewResultCallBack() {
			@Override
			public void onResultSuccess(int what, Result result) {
				waitDialog.dismiss();
				if (result.isSuccess()) {
					isLoadingSuccess = true;
					main = result.getObj(Main.class);
					// A non-numeric sort from the server makes parseInt throw
					// NumberFormatException here.
					sort = Integer.parseInt(main.getSort()) + 1;
					MainView();
				} else {
					result.getErrorMsg();
				}
			}
		});

	}

	/**
	 * Appends the next batch of projects, requested with the current sort cursor, when the main
	 * pager asks for more.
	 */
	private void morePro(String longitude, String latitude) {
		waitDialog.show();
		UserBo.main(longitude, latitude, String.valueOf(sort), new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				waitDialog.dismiss();
				if (result.isSuccess()) {
					main = result.getObj(Main.class);
					// An empty batch returns with sort, views and pages unchanged, so the next
					// load-more asks for the same cursor.
					if (main.getProjiectList().isEmpty()) {
						return;
					}
					PrintUtil.toastMakeText("切换到" + main.getCityName());
					sort = Integer.parseInt(main.getSort()) + 1;
					listData.addAll(main.getProjiectList());
					// An empty batch returns above, so get(0) is the first project of the new batch.
					BaseApplication.getInstance().projectId = main.getProjiectList().get(0).getProjectId();
					for (int i = 0; i < main.getProjiectList().size(); i++) {
						ProjiectList pl = main.getProjiectList().get(i);
						mianView = mInflater.inflate(R.layout.item_home_page, null);
						pl.setCityName(main.getCityName());
						// Each new page reassigns layout_loading_failed, so it ends up pointing at
						// the last inflated page.
						layout_loading_failed = mianView.findViewById(R.id.layout_loading_failed);
						ImageView projectImageIv = mianView.findViewById(R.id.project_photo);
						GeekBitmap.display(projectImageIv, pl.getProjectPicture());
						if (listData.get(0).getSoldout().equals("y")) {
							mianView.setTag(pl.getSoldoutPicture());
						} else {
							mianView.setTag(pl.getRoutePicture());
						}
						views.add(mianView);
					}

					soldout = listData.get(0).getSoldout();
					// Item size must be updated before notifyDataSetChanged so the pager knows the
					// new page count.
					viewPager.setItemSize(views.size());
					pagerAdapter.notifyDataSetChanged();
					// 初始化弹性布局中的图片
					if (soldout.equals("y")) {
						// views.size() minus the batch size is the index of the first new page:
						// with 5 old pages and a batch of 3 it is 8 - 3 = 5, which is shown here
						// and selected below.
						GeekBitmap.display(routePhotoIv, listData.get(views.size() - main.getProjiectList().size()).getSoldoutPicture());
						GeekBitmap.display(bRoutePhotoIv, listData.get(views.size() - main.getProjiectList().size()).getSoldoutPicture());
					} else {
						GeekBitmap.display(routePhotoIv, listData.get(views.size() - main.getProjiectList().size()).getRoutePicture());
						GeekBitmap.display(bRoutePhotoIv, listData.get(views.size() - main.getProjiectList().size()).getRoutePicture());
					}
					viewPager.setCurrentItem( views.size() - main.getProjiectList().size());
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	/**
	 * Replaces every page with a single page whose failure overlay is visible and scrolls back to
	 * the top; tapping the overlay restarts location.
	 */
	private void ErrorView() {
		mianView = mInflater.inflate(R.layout.item_home_page, null);
		layout_loading_failed = mianView.findViewById(R.id.layout_loading_failed);
		layout_loading_failed.setVisibility(View.VISIBLE);
		views.clear();
		views.add(mianView);
		pagerAdapter.notifyDataSetChanged();
		drawerScollView.smoothScrollTo(0, 0);
		layout_loading_failed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initBDLoaction();
			}
		});

	}

	/**
	 * Replaces all pages with those of main. The project list must be non-empty, since get(0)
	 * would throw IndexOutOfBoundsException otherwise.
	 */
	private void MainView() {
		listData.clear();
		listData = main.getProjiectList();
		// The first project becomes current until a page selection or a later morePro batch
		// changes it.
		BaseApplication.getInstance().projectId = listData.get(0).getProjectId();
		views.clear();
		for (ProjiectList pl : listData) {
			mianView = mInflater.inflate(R.layout.item_home_page, null);
			pl.setCityName(main.getCityName());
			ImageView projectImageIv = mianView.findViewById(R.id.project_photo);
			GeekBitmap.display(projectImageIv, pl.getProjectPicture());
			if (listData.get(0).getSoldout().equals("y")) {
				mianView.setTag(pl.getSoldoutPicture());
			} else {
				mianView.setTag(pl.getRoutePicture());
			}
			views.add(mianView);
		}

		soldout = listData.get(0).getSoldout();
		// 初始化弹性布局中的图片
		if (soldout.equals("y")) {
			GeekBitmap.display(bRoutePhotoIv, listData.get(0).getSoldoutPicture());
			GeekBitmap.display(routePhotoIv, listData.get(0).getSoldoutPicture());
		} else {
			GeekBitmap.display(routePhotoIv, listData.get(0).getRoutePicture());
			GeekBitmap.display(bRoutePhotoIv, listData.get(0).getRoutePicture());
		}
		viewPager.setItemSize(views.size());
		pagerAdapter.notifyDataSetChanged();
		// Detail and FUN data are loaded for the first project only; later pages update projectId
		// in onPageSelected instead.
		getProDetail(listData.get(0).getProjectId());
	}

	/**
	 * 初始化融云
	 */
	private void initRongYun() {
		// Connects chat with the cached user's hxId; only after a successful connect are the
		// user-info provider, receive listener and unread listener set.
		RongIMBo.connect(mActivity, user.getHxId(), new RongIMConnectCallback() {
			@Override
			public void onSuccess(ConnectResult result) {
				if (result.isSuccess()) {
					initRongIM();
					RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
						@Override
						public boolean onReceived(Message message, int left) {
							// Evaluates to true only when the cached RONGYUN_PUSH value is
							// non-empty and not "y", e.g. "n" gives true, while "y" or no value
							// gives false.
							return !TextUtils.isEmpty(StringCache.get("RONGYUN_PUSH"))
									&& !StringCache.get("RONGYUN_PUSH").equals("y");
						}

					});
					initUnReadMessage();
				} else {
					PrintUtil.log(result.getErrorMsg());
				}
			}

		});
	}

	/**
	 * 注册 未读消息数监听器，用于监听未读信息的变化
	 */
	private void initUnReadMessage() {
		// Registers the unread-count listener for private conversations only, and only when a
		// RongIM instance exists.
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener(),
					Conversation.ConversationType.PRIVATE);
		}
	}

	/**
	 * 为融云提供用户信息（昵称、头像）
	 */
	private void initRongIM() {
		// Resolves a chat user id through UserBo.getUserById; an unknown id yields null instead of
		// a UserInfo.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String userId) {
				User user = UserBo.getUserById(userId);
				return user != null ? new UserInfo(user.getId(), user.getNickName(),
						Uri.parse(user.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90"))
						: null;
			}
		}, true);
	}

	/**
	 * One shared clickListener dispatches on the view id for the buttons, so a view wired here
	 * acts only if its id has a case in that switch.
	 */
	private void initListener() {
		buyV.setOnClickListener(clickListener);
		bar_img.setOnClickListener(clickListener);
		tv_top.setOnClickListener(clickListener);
		tv_activity.setOnClickListener(clickListener);
		tv_partner.setOnClickListener(clickListener);
		layout_news.setOnClickListener(clickListener);
		tv_order.setOnClickListener(clickListener);
		layout_friends.setOnClickListener(clickListener);
		leftToplayoutBtn.setOnClickListener(clickListener);
		tv_setting.setOnClickListener(clickListener);
		tv_problem.setOnClickListener(clickListener);
		title.setOnClickListener(clickListener);
		layout_rule.setOnClickListener(clickListener);
		listView_group.setOnItemClickListener(itemClickListener);
		img_wish_go.setOnClickListener(clickListener);
		img_share.setOnClickListener(clickListener);

		viewPager_FUN.setOnPageChangeListener(onFunPageChangeListener);
	}

	/**
	 * Issues two independent requests for the same project id: the detail and the first FUN page,
	 * sent as page "0".
	 */
	private void getProDetail(String id) {
		UserBo.detail(id, new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					// Success sets the scroll view's first-to-bottom flag to false and failure
					// sets it to true, so the flag follows the last detail result.
					drawerScollView.setFirstToBottom(false);
					detail = result.getObj(Detail.class);
					title_str = detail.getProject().getRouteTitle();
					// The share content also takes the route title.
					content = detail.getProject().getRouteTitle();
					picUrl = detail.getProject().getSharePicture();
					addDetailView(detail);
				} else {
					drawerScollView.setFirstToBottom(true);
					result.printErrorMsg();
				}
			}
		});
		UserBo.funTime(id, "0", null, new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					funTimelist.clear();
					funTimelist.addAll(result.getListObj(FUNTime.class));
					// A new adapter each time resets the FUN pager to its first item; pageNum goes
					// back to 1 to match.
					funAdapter = new FUNAdapter(HomeActivity.this, funTimelist);
					Log.i("----Fun", JSONUtil.toString(funTimelist));
					viewPager_FUN.setAdapter(funAdapter);
					if (viewPager_FUN.getVisibility() == View.GONE) {
						viewPager_FUN.setVisibility(View.VISIBLE);
					}
					pageNum = 1;
				} else {
					// A failed FUN request hides the FUN pager until a later success shows it
					// again.
					if (viewPager_FUN.getVisibility() == View.VISIBLE) {
						viewPager_FUN.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Fills the detail section: the city label, one image row per ";"-separated intro entry,
	 * badges, the wish-go icon and the companion group list.
	 */
	private void addDetailView(Detail detail) {
		intro = new ArrayList<>();
		companionForm = new ArrayList<>();
		if (listData.get(0) != null) {
			bar_right.setText(listData.get(0).getCityName());
		}
		// Each piece is shown as an image URL, e.g. "a.jpg;b.jpg" gives two rows; an empty
		// introduction still splits into one empty entry and so one row.
		String[] content = detail.getProject().getRouteIntroduce().split(";");

		if (detail.getCompanionForm() != null) {
			companionForm.addAll(detail.getCompanionForm());
		}

		for (int i = 0; i < content.length; i++) {
			intro.add(content[i]);
		}
		listView_intro.removeAllViews();
		for (int i = 0; i < intro.size(); i++) {
			View convertView = mInflater.inflate(R.layout.item_listview_intro, null);// 子项布局View
			ImageView img_intro = convertView.findViewById(R.id.img_intro);// 得到子项的各个控件
			GeekBitmap.display(img_intro, intro.get(i), Window.toPx(30));
			listView_intro.addView(convertView);
		}
		GeekBitmap.display(img_top, detail.getProject().getProjectIdentifying(), Window.toPx(30));
		GeekBitmap.display(img_location, detail.getProject().getLocationPicture(), Window.toPx(30));

		if (detail.getProject().getIsWantGo().equals("y")) {
			img_wish_go.setImageResource(R.mipmap.ic_wish_go_selelcted);
		} else {
			img_wish_go.setImageResource(R.mipmap.ic_wish);
		}

		// The adapter reads companionForm at call time, so it shows whatever the latest
		// addDetailView put there.
		listView_group.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return companionForm.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_list_maindetail, null);// 子项布局View
					viewHolder = new ViewHolder(convertView);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				String sponsorUrl = companionForm.get(position).getUserAvatarUrl();
				String nickName = companionForm.get(position).getUserNickName();

				viewHolder.tv_num.setText(companionForm.get(position).getNumber());
				// A fresh userList is built for each row so SixImageView gets that row's members
				// only; with no members it gets null.
				userList = new ArrayList<>();
				if (companionForm.get(position).getUserList() != null) {
					userList.addAll(companionForm.get(position).getUserList());
					viewHolder.imageView_group.initView(sponsorUrl, nickName, "", userList);
				} else {
					viewHolder.imageView_group.initView(sponsorUrl, nickName, "", null);
				}

				return convertView;
			}

			// Holds the row's views so recycled rows skip findViewById.
			class ViewHolder {
				TextView tv_num;
				SixImageView imageView_group;

				public ViewHolder(View convertView) {
					tv_num = convertView.findViewById(R.id.tv_num);
					imageView_group = convertView.findViewById(R.id.imageView_group);
				}
			}
		});
	}

	/**
	 * Load-more on the main pager requests the next batch with the last known coordinates.
	 */
	private DrawerViewPager.OnLoadMore onViewpagerLoadMore = new DrawerViewPager.OnLoadMore() {

		@Override
		public void loadMore() {

			morePro(longtitude, latitude);
		}
	};

	private DrawerViewPager.OnLoadMore onFunViewpagerLoadMore = new DrawerViewPager.OnLoadMore() {

		@Override
		public void loadMore() {
		}
	};

	// ////////////////////////////事件监听////////////////////////////////////////

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// Opens the group screen for the tapped row's companion id.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Intent intent = new Intent();
			intent.setClass(mActivity, GroupActivity.class);
			intent.putExtra("id", companionForm.get(position).getCid());
			startActivity(intent);
		}
	};

	/**
	 * Codes 1 to 4 passed to startActivityForResult here are the request codes onActivityResult
	 * switches on.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.bar_img:
				drawer_layout.openDrawer(Gravity.START);
				break;
			case R.id.title:// 切换地区
				intent.setClass(mActivity, CityActivity.class);
				startActivityForResult(intent, 1);
				drawer_layout.closeDrawers();
				break;

			case R.id.layout_rule:
				final Intent intent2 = new Intent();
				intent2.setClass(mActivity, ServiceActivity.class);
				startActivity(intent2);
				break;
			case R.id.buy:// 购买跳转页
				// Before any project is loaded soldout is empty and the tap does nothing; "y"
				// shows a sold-out toast, anything else opens LaunchActivity.
				if (TextUtils.isEmpty(soldout)) {
				} else {
					if (soldout.equals("y")) {
						PrintUtil.toastMakeText("该路线已售罄，去看看其他路线吧！");
					} else {
						intent.setClass(mActivity, LaunchActivity.class);
						startActivity(intent);
					}
				}
				break;

			case R.id.img_wish_go:
				// The first wish-go use shows a confirmation dialog whose yes button calls WishGo;
				// once WishGo has set the cached flag, later taps call it directly.
				if (TextUtils.isEmpty(UserCache.getUser().getIsReadWishGo())) {
					cancelDialog = new CancelDialog(mActivity);
					cancelDialog.initData("wish_go", null);
					cancelDialog.show();
					cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelDialog.dismiss();
							WishGo();
						}
					});
				} else {
					WishGo();
				}

				break;
			case R.id.img_share:
				shareDialog = new ShareDialog(mActivity);
				// The share link carries the current projectId; title, content and picture come
				// from the last detail load and are null before one succeeds.
				shareDialog.shareParams(title_str, content, picUrl, "https://api.travelapp.example/share/project.htm?id=" + BaseApplication.getInstance().projectId);
				shareDialog.show();
				isShareBack = true;
				break;
			case R.id.left_top_layout:
				intent.setClass(mActivity, UserInfoActivity.class);
				intent.putExtra("userId", user.getId());
				startActivityForResult(intent, 3);
				drawer_layout.closeDrawers();
				break;
			case R.id.tv_top:// 最新上架
				intent.setClass(mActivity, TopActivity.class);
				startActivity(intent);
				drawer_layout.closeDrawers();
				break;
			case R.id.tv_activity:// 最新活动
				intent.setClass(mActivity, NewActivity.class);
				startActivity(intent);
				drawer_layout.closeDrawers();
				break;
			case R.id.tv_partner:// 同行人
				intent.setClass(mActivity, MyCompanionActivity.class);
				intent.putExtra("userId", user.getId());
				intent.putExtra("title", "我的结伴");
				startActivity(intent);
				drawer_layout.closeDrawers();
				break;
			case R.id.layout_news:// 消息
				intent.setClass(mActivity, MessageListActivity.class);
				startActivityForResult(intent, 2);
				drawer_layout.closeDrawers();
				break;
			case R.id.tv_order:// 我的订单
				intent.setClass(mActivity, OrdersAtivity.class);
				startActivity(intent);
				drawer_layout.closeDrawers();
				break;
			case R.id.layout_friends:// 聊天
				intent.setClass(mActivity, GoodFriendsActivity.class);
				startActivityForResult(intent, 4);
				drawer_layout.closeDrawers();
				break;
			case R.id.tv_setting:// 设置
				intent.setClass(mActivity, SettingActivity.class);
				startActivity(intent);
				drawer_layout.closeDrawers();
				break;
			}
		}
	};

	/**
	 * Toggles the wish-go state on the server. Success data equal to the fixed success message
	 * shows the selected icon and, on the first time, marks and saves the user's read flag; any
	 * other success data shows the unselected icon.
	 */
	public void WishGo() {
		UserBo.wishGo(new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				if (result.isSuccess()) {
					if (result.getData().equals("申请我想去成功")) {
						if (TextUtils.isEmpty(user.getIsReadWishGo())) {
							user.setIsReadWishGo("y");
							UserCache.putUser(user);
						}
						img_wish_go.setImageResource(R.mipmap.ic_wish_go_selelcted);
					} else {
						img_wish_go.setImageResource(R.mipmap.ic_wish);
					}
					PrintUtil.toastMakeText(result.getData());
				} else {
					result.printErrorMsg();
				}
			}
		});

	}

	/**
	 * Loads detail and FUN data for whichever project is current when the scroll view first
	 * reaches the bottom.
	 */
	private DrawerScollView.OnFirstScrollToBottomListener onFirstScrollToBottomListener = new DrawerScollView.OnFirstScrollToBottomListener() {
		@Override
		public void onFirstScrollToBottom() {

			getProDetail(BaseApplication.getInstance().projectId);
		}
	};

	// 监听页码改变的回调
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		// Moves bElasticLayout down and back during a drag. With width 1080 (half 540) and height
		// 200: offset 270 gives 200*270/540 = 100, offset 540 gives 200, offset 810 gives 200 -
		// 270*200/540 = 100.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < views.size()) {
				if (position == 0)
					lastPositionOffsetPixels = 0;
				if (lastPositionOffsetPixels != positionOffsetPixels) {
					if (positionOffsetPixels < Window.getWith() / 2) {// 前半段
						PrintUtil.log("1");
						bElasticLayout.setTranslationY(bElasticLayout.getHeight() * positionOffsetPixels / (Window.getWith() / 2));
					} else {// 后半段
						PrintUtil.log("2");
						bElasticLayout.setTranslationY(
								bElasticLayout.getHeight() - (positionOffsetPixels - (Window.getWith() / 2)) * bElasticLayout.getHeight() / (Window.getWith() / 2));
					}
					lastPositionOffsetPixels = positionOffsetPixels;
				}
			}

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			// Makes the selected project current: sold-out flag, route pictures, city label and
			// projectId. The detail section is not reloaded here; getProDetail runs from
			// onFirstScrollToBottom with the new projectId.
			if (position < views.size()) {
				soldout = listData.get(position).getSoldout();
				if (soldout.equals("y")) {
					GeekBitmap.display(bRoutePhotoIv, listData.get(position).getSoldoutPicture());
					GeekBitmap.display(routePhotoIv, listData.get(position).getSoldoutPicture());
				} else {
					GeekBitmap.display(bRoutePhotoIv, listData.get(position).getRoutePicture());
					GeekBitmap.display(routePhotoIv, listData.get(position).getRoutePicture());
				}
				bar_right.setText(listData.get(position).getCityName());
				BaseApplication.getInstance().projectId = listData.get(position).getProjectId();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Once a swipe settles, the scroll view's first-to-bottom flag is set to true, the same
			// value a failed detail load sets.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				drawerScollView.setFirstToBottom(true);
			}
		}

	};

	/**
	 * Drives FUN paging: more items are fetched when the last item of each block of ten is
	 * selected.
	 */
	private ViewPager.OnPageChangeListener onFunPageChangeListener = new ViewPager.OnPageChangeListener() {// funtime

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPageSelected(int position) {
			// With pageNum 1 the trigger is position 9, the tenth item; after that load pageNum is
			// 2 and the next trigger is position 19.
			if (position + 1 == pageNum * 10) {
				LoadingMoreFunTime();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	/**
	 * Serves the views list to the main pager, using each view itself as the page object.
	 */
	private PagerAdapter pagerAdapter = new PagerAdapter() {

		// Number of getItemPosition calls still owed POSITION_NONE after the last
		// notifyDataSetChanged.
		private int mChildCount = 0;

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Only positions still inside views are removed, since views may have shrunk, e.g. to the
		// single ErrorView page.
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position < views.size()) {
				container.removeView((View) object);
			}

		}

		// A page view may still be attached to another parent, so that parent's children are
		// removed before the view is added here.
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views.get(position);
			ViewGroup parent = (ViewGroup) v.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
			container.addView(v);
			viewPager.findViewWithTag(mianView);
			// Returns the view itself, which is what isViewFromObject's identity check expects.
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		// Returning POSITION_NONE for every existing page, once per counted child, makes ViewPager
		// drop and re-create all pages after the data set changes.
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}
	};

	/**
	 * Only RESULT_OK results are handled. Code 1 loads the chosen city's coordinates as a new
	 * first page, code 3 refreshes the header from UserCache, and codes 2 and 4 refresh the
	 * message dots.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				bar_right.setText(data.getStringExtra("city"));
				longtitude = data.getStringExtra("longtitude");
				latitude = data.getStringExtra("latitude");
				initData(longtitude, latitude);
				break;
			case 2:
				 initMessage();
				break;
			case 3:
				GeekBitmap.display(img_headport, Window.toPx(45),
						UserCache.getUser().getAvatarUrl()
								+ "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				tv_nickName.setText(UserCache.getUser().getNickName());
				GeekBitmap.display(bar_img, Window.toPx(30),
						UserCache.getUser().getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
				break;
			case 4:// 好友消息
				 initMessage();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 未读消息数监听器
	 */
	private class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {
		/**
		 * Only shows the friend dot for a positive count; hiding it is left to initMessage.
		 */
		@Override
		public void onMessageIncreased(int count) {
			if (count > 0) {
				img_point2.setVisibility(View.VISIBLE);
			}
		}
	}

	/***
	 * 设置定位参数
	 */
	private void initLocation() {
		// The listener stops the client itself after the first location with a description.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		option.setScanSpan(0);// 设置发起定位请求的间隔
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(true);// 需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);// 需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);
		mLocationClient.setLocOption(option);
	}

	/*****
	 * 定位结果回调
	 */
	private BDLocationListener locationListener = new BDLocationListener() {

		// A null location is ignored. A location with a description stops the client, stores
		// coordinates and city in BaseApplication and loads the first page; one without a
		// description shows the error page, but only while no page has been built yet.
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				if (location.getLocationDescribe() != null) {
					mLocationClient.stop();
					try {
						longtitude = String.valueOf(location.getLongitude());
						latitude = String.valueOf(location.getLatitude());
						BaseApplication.getInstance().longitude = longtitude;
						BaseApplication.getInstance().latitude = latitude;
						BaseApplication.getInstance().address = location.getCity();
						initData(longtitude, latitude);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (mianView == null) {
						ErrorView();
						if (TextUtils.isEmpty(longtitude) || TextUtils.isEmpty(latitude)) {
							PrintUtil.toastMakeText("网络异常");
							return;
						} else {
							// With coordinates already known, the failure overlay on the new error
							// page is hidden again.
							layout_loading_failed.setVisibility(View.GONE);
						}
					}
				}

			}
		}
	};

	/**
	 * 去加载fun更多
	 */
	private void LoadingMoreFunTime() {
		// Requests FUN page pageNum for the current projectId and appends it; pageNum advances
		// only on success, so a failed page is requested again next time.
		waitDialog.show();
		UserBo.funTime(BaseApplication.getInstance().projectId, pageNum + "", null, new NewResultCallBack() {

			@Override
			public void onResultSuccess(int what, Result result) {
				waitDialog.dismiss();
				if (result.isSuccess()) {
					funTimelist.addAll(result.getListObj(FUNTime.class));
					funAdapter.notifyDataSetChanged();
					pageNum = pageNum + 1;
				} else {
					result.printErrorMsg();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = true;
		// A first back press arms isExit, and a second within 2000 ms finishes all activities
		// through ActivityManager; repeated back events and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isExit) {
				ActivityManager.getActivity().finishAll();
			} else {
				isExit = true;
				PrintUtil.toastMakeText(mActivity, "再按一次退出");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isExit = false;
					}
				}, 2000);
			}
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	protected void onResume() {
		// Focus goes to the main pager unless the share dialog has been opened.
		if (!isShareBack) {
			viewPager.setFocusable(true);
			viewPager.setFocusableInTouchMode(true);
			viewPager.requestFocus();
		}

		if (isResume) {
			initData(longtitude, latitude);
		}

		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// Guards against destruction before a client was created.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

}
