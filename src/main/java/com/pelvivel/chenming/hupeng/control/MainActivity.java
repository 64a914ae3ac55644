/*
 * Runs the home screen: a full-height pager of project pages above a scroll view holding the
 * selected project's detail, plus a side drawer of navigation entries. A one-shot location fix (or
 * a city picked in CityActivity) feeds UserBo.main, and the returned project list becomes both
 * listData and one inflated page per project in views; the two lists are kept index-for-index.
 * Selecting a page stores its projectId in BaseApplication and requests its detail through
 * UserBo.detail, which fills the intro images, companion groups and wish-go icon. The first scroll
 * to the bottom loads FUN time pages, and later ones are fetched in batches as the user pages
 * through them. The activity also connects the RongIM client, refreshing the token once per failed
 * connect.
 */
package com.pelvivel.chenming.hupeng.control;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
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
import com.pelvivel.chenming.hupeng.dialog.FirstPopwindow;
import com.pelvivel.chenming.hupeng.dialog.GroupRemindDialog;
import com.pelvivel.chenming.hupeng.dialog.NewActRemindDialog;
import com.pelvivel.chenming.hupeng.dialog.SecendtPopwindow;
import com.pelvivel.chenming.hupeng.dialog.ShareDialog;
import com.pelvivel.chenming.hupeng.dialog.ThirdPopwindow;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.CompanionForm;
import com.pelvivel.chenming.hupeng.entity.Detail;
import com.pelvivel.chenming.hupeng.entity.FUNTime;
import com.pelvivel.chenming.hupeng.entity.HxId;
import com.pelvivel.chenming.hupeng.entity.Main;
import com.pelvivel.chenming.hupeng.entity.MessagePonit;
import com.pelvivel.chenming.hupeng.entity.NewAct;
import com.pelvivel.chenming.hupeng.entity.Notification;
import com.pelvivel.chenming.hupeng.entity.Project;
import com.pelvivel.chenming.hupeng.entity.ProjiectList;
import com.pelvivel.chenming.hupeng.entity.Remind;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.utils.GlideUtil;
import com.pelvivel.chenming.hupeng.view.DrawerScollView;
import com.pelvivel.chenming.hupeng.view.DrawerViewPager;
import com.pelvivel.chenming.hupeng.view.NoScrollListView;
import com.pelvivel.chenming.hupeng.view.SixImageView;
import com.pelvivel.chenming.hupeng.view.ZoomOutPageTransformer;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.cache.BooleanCache;
import com.eldetec.android.geek.cache.StringCache;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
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

public class MainActivity extends BaseActivity {
    private final static String TAG = "MainActivity";
    @FindViewById(id = R.id.bar_img)
    private ImageView bar_img;
    @FindViewById(id = R.id.tv_top)
    private TextView tv_top;
    @FindViewById(id = R.id.tv_activity)
    private TextView tv_activity;
    @FindViewById(id = R.id.tv_partner)
    private TextView tv_partner;
    @FindViewById(id = R.id.tv_order)
    private TextView tv_order;
    @FindViewById(id = R.id.tv_nickName)
    private TextView tv_nickName;
    @FindViewById(id = R.id.img_headport)
    private ImageView img_headport;
    @FindViewById(id = R.id.img_wish_go)
    private ImageView img_wish_go;
    @FindViewById(id = R.id.layout_share)
    private RelativeLayout layout_share;
    @FindViewById(id = R.id.img_share)
    private ImageView img_share;
    @FindViewById(id = R.id.bg_autid_state)
    private TextView bg_autid_state;//头像审核状态
    @FindViewById(id = R.id.tv_setting)
    private TextView tv_setting;//设置
    @FindViewById(id = R.id.tv_problem)
    private TextView tv_problem;//常见问题
    @FindViewById(id = R.id.img_sex)
    private ImageView img_sex;
    @FindViewById(id = R.id.img_location)
    private ImageView img_location;
    @FindViewById(id = R.id.img_top)
    private ImageView img_top;
    @FindViewById(id = R.id.left_top_layout)
    private LinearLayout leftToplayoutBtn;
    @FindViewById(id = R.id.layout_friends)
    private RelativeLayout layout_friends;
    @FindViewById(id = R.id.layout_news)
    private RelativeLayout layout_news;
    @FindViewById(id = R.id.layout_rule)
    private RelativeLayout layout_rule;
    @FindViewById(id = R.id.buy)
    private View buyV;
    @FindViewById(id = R.id.guide_layout)
    private LinearLayout guide_layout;//引导页的布局

    /**
     * Recreated on every share tap, so each dialog gets the share fields from the most recent
     * detail response.
     */
    private ShareDialog shareDialog;
    @FindViewById(id = R.id.listView_group)
    private NoScrollListView listView_group;
    @FindViewById(id = R.id.listView_intro)
    private RecyclerView listView_intro;
    @FindViewById(id = R.id.view_pager_layout)
    private RelativeLayout viewPageLayout;
    @FindViewById(id = R.id.drawer_layout)
    public DrawerLayout drawer_layout;
    @FindViewById(id = R.id.drawer_sv)
    private DrawerScollView drawerScollView;
    @FindViewById(id = R.id.drawer_vp)
    private DrawerViewPager viewPager;
    @FindViewById(id = R.id.viewPager)
    private DrawerViewPager viewPager_FUN;
    @FindViewById(id = R.id.title)
    private LinearLayout title;
    /**
     * Intro image URLs, refilled by addDetailView from the route introduction split on ';';
     * introAdapter shows one row per entry.
     */
    private List<String> introList;
    /**
     * Last response of UserBo.main, overwritten by initData, RefreshData and morePro; the MainView
     * and RefeshMainView builders read their project list and city name from it.
     */
    private Main main;
    /**
     * Set in initView to the viewport height minus the height of the bottom strip and passed to
     * drawerScollView. Example: height 1848 and width 1080 give 1848 - 1080/25*6 = 1848 - 258 =
     * 1590.
     */
    private int searchLayoutTop = 0;
    /**
     * Snapshot of the cached user taken in initView; its id goes into drawer intents and its
     * wish-go flag is updated by WishGo.
     */
    private User user;
    /**
     * Projects behind the pager pages: replaced whole by MainView and RefeshMainView, appended to
     * by morePro. Position i here must match page i in views, because page callbacks index this
     * list with pager positions.
     */
    private List<ProjiectList> listData = new ArrayList<ProjiectList>();
    private String Url;
    /**
     * Holds whichever failure layout was found last, by ErrorView or by morePro while inflating
     * appended pages.
     */
    private LinearLayout layout_loading_failed;
    private NewActRemindDialog newActRemindDialog;
    private GroupRemindDialog remindDialog;
    /**
     * onKeyDown sets this on the first back press; a delayed runnable clears it 2000 ms later, so
     * only a second press inside that window finishes all activities.
     */
    private boolean isExit = false;//处理后退两次退出的标志位
    private CancelDialog cancelDialog;
    /**
     * Set by the share tap; while it is true, onResume skips moving focus back to the pager.
     */
    private boolean isShareBack = false;

    /**
     * The server's sort value plus one, sent by morePro as the batch to fetch next. Example: a
     * response with sort "3" makes the next morePro call request "4".
     */
    private int sort = 2;//记录首页加载到第几次加载

    /**
     * Latest remind list from initDialog; only its first entry is ever shown.
     */
    private List<Remind> remindList;
    /**
     * FUN time entries behind funAdapter. getFun replaces it with a fresh first page, and
     * LoadingMoreFunTime appends to it.
     */
    private List<FUNTime> funTimelist;
    /**
     * Latest new-activity list from initDialog; only its first entry goes into the dialog.
     */
    private List<NewAct> newActList;
    /**
     * Companion groups of the current project, read by groupAdapter. It starts as an empty list in
     * initView because getCount calls size() on it, and each detail response either replaces it or
     * clears it.
     */
    private List<CompanionForm> companionFormList;
    /**
     * One shared progress dialog, shown before home-page and FUN-time requests and dismissed first
     * thing in their callbacks.
     */
    private WaitDialog waitDialog;

    /**
     * Share picture, title and subtitle, copied from each detail response and handed to
     * ShareDialog. They stay null until the first detail arrives.
     */
    private String picUrl;
    private String title_str;
    private String content;
    /**
     * Sold-out flag ("y" or other) of the selected project, refreshed whenever a page is selected
     * or a batch is shown. The buy button reads it.
     */
    private String soldout;

    /**
     * Compared against each new offset in onPageScrolled so the strip is moved only when the
     * offset changes, and reset to 0 whenever page 0 is scrolling.
     */
    private int lastPositionOffsetPixels = 0;//上一次的页面偏移量px
    private int currentCount = 0;//当前View的下表
    /**
     * Coordinates kept as strings, written by the location listener or the city picker result;
     * morePro reuses them for every later batch.
     */
    private String latitude;
    private String longtitude;
    /**
     * Recreated on each initBDLoaction call, including retries from the failure page. It is
     * stopped after the first usable fix and again in onDestroy.
     */
    public LocationClient mLocationClient = null;
    @FindViewById(id = R.id.img_point)
    private ImageView img_point;//消息提示
    /**
     * Drawer-head dot, shown by initMessage when either the notice dot or the friend dot is shown.
     */
    @FindViewById(id = R.id.head_point)
    private View head_point;
    @FindViewById(id = R.id.img_point2)
    private ImageView img_point2;//好友申请
    @FindViewById(id = R.id.b_route_photo)
    private ImageView bRoutePhotoIv;
    @FindViewById(id = R.id.route_photo)
    private ImageView routePhotoIv;

    @FindViewById(id = R.id.b_elastic_layout)
    private View bElasticLayout;

    /**
     * Screen width taken in onCreate before initView, which uses it to size both bottom strips and
     * to compute searchLayoutTop.
     */
    private static int mWidth = 0;

    /**
     * Pages of the main pager, one per project, or a single failure page after ErrorView. Created
     * empty in initView so getCount works before any data arrives.
     */
    private List<View> views;

    /**
     * Null until the first detail response, which is why the wish-go tap returns early; later
     * responses replace it.
     */
    private Detail detail;
    @FindViewById(id = R.id.elastic_layout)
    private View elasticLayout;
    /**
     * The page view inflated last. Guide anchors its popups on it, so after MainView it is the
     * last project page.
     */
    private View mianView;

    @FindViewById(id = R.id.top)
    private View topLayout;//标题栏
    /**
     * Called by DrawerViewPager's load-more hook; it asks for the next batch using the stored
     * coordinates and the current sort value.
     */
    private DrawerViewPager.OnLoadMore onViewpagerLoadMore = new DrawerViewPager.OnLoadMore() {
        @Override
        public void loadMore() {
            morePro(longtitude, latitude);
        }
    };
    /**
     * RecyclerView适配器
     */
    private RecyclerView.Adapter introAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_intro, parent, false);
            return new IntroViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IntroViewHolder mHolder = (IntroViewHolder) holder;
            // Loads the URL at this position through GlideUtil into the row's single image.
            GlideUtil.setImageUrl_Detail(mActivity, mHolder.img_intro, introList.get(position));
        }

        @Override
        public int getItemCount() {
            return introList == null ? 0 : introList.size();
        }

        class IntroViewHolder extends RecyclerView.ViewHolder {
            ImageView img_intro;
            public IntroViewHolder(View itemView) {
                super(itemView);
                img_intro = itemView.findViewById(R.id.img_intro);
            }
        }
    };
    /**
     * GroupListView适配器
     */
    private BaseAdapter groupAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return companionFormList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the form; only getView and the click
            // listener read the list directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Reuses a recycled row's holder from its tag; new rows are inflated without a parent
            // and tagged with their holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_maindetail, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CompanionForm comPanionForm = companionFormList.get(position);
            String sponsorUrl = comPanionForm.getUserAvatarUrl();
            String nickName = comPanionForm.getUserNickName();
            viewHolder.tv_num.setText(comPanionForm.getNumber());//序号（1.）
            if (comPanionForm.getUserList() != null) {//参团人员
                // Reuses the activity's userList field as scratch storage, so after a layout pass
                // it holds the list of the last row bound. A form with no users passes null to
                // SixImageView.
                userList = comPanionForm.getUserList();
                viewHolder.imageView_group.initView(sponsorUrl, nickName, "", userList);
            } else {
                viewHolder.imageView_group.initView(sponsorUrl, nickName, "", null);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv_num;//序号
            SixImageView imageView_group;

            public ViewHolder(View convertView) {
                tv_num = convertView.findViewById(R.id.tv_num);
                imageView_group = convertView.findViewById(R.id.imageView_group);
            }
        }
    };
    /**
     * Opens GroupActivity for the tapped group, passing the group's cid under "id".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent group = new Intent();
            group.setClass(mActivity, GroupActivity.class);
            group.putExtra("id", companionFormList.get(position).getCid());//添加传递参数
            startActivity(group);
        }
    };
    //单击事件======================================================================================
    private List<UserList> userList;

    /**
     * One listener for every home and drawer button, keyed by view id. A single Intent is made per
     * tap and filled in either directly or inside the delayed runnable.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bar_img://侧边栏
                    drawer_layout.openDrawer(Gravity.START);//打开侧滑
                    break;
                case R.id.title://城市切换
                    drawer_layout.closeDrawers();
                    //延迟300ms打开，闪侧边栏的级联动画
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, CityActivity.class);
                            // Request code 1 makes onActivityResult update the city label and
                            // coordinates and reload the first batch.
                            startActivityForResult(intent, 1);
                        }
                    }, 300);
                    break;
                case R.id.layout_rule://去看看服务规则
                    Intent service = new Intent();
                    service.setClass(mActivity, ServiceActivity.class);
                    startActivity(service);
                    break;
                case R.id.buy://购买
                    // Does nothing while soldout is null or empty, which is the case until the
                    // first project list is shown; "y" only shows a toast.
                    if (!TextUtils.isEmpty(soldout)) {
                        if (soldout.equals("y")) {
                            PrintUtil.toastMakeText("该路线已售罄，去看看其他路线吧！");
                        } else {
                            intent.setClass(mActivity, LaunchActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case R.id.img_wish_go://我想去
                    // Until the project detail has come, the button does nothing.
                    if (detail == null) {
                        break;
                    }
                    // A project whose isCompanion is "n" gets a toast and no request.
                    if (detail.getProject().getIsCompanion().equals("n")) {
                        PrintUtil.toastMakeText("该路线只支持私密订单，无法结伴");
                    } else {
                        // While the cached user has no wish-go read flag, a CancelDialog appears
                        // first and WishGo runs only from its yes button. WishGo sets the flag to
                        // "y" on the first success, so the dialog stops appearing after that.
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
                    }
                    break;
                case R.id.img_share://分享
                    // The share link carries the projectId of the currently selected page, while
                    // the title, text and picture come from the latest detail response.
                    shareDialog = new ShareDialog(mActivity);
                    shareDialog.shareParams(title_str, content, picUrl, "https://api.travel-app.example/share/project.htm?id=" + BaseApplication.getInstance().projectId);
                    shareDialog.show();
                    isShareBack = true;//为了处理分享后退viewpager焦点问题
                    break;
                case R.id.left_top_layout:
                    drawer_layout.closeDrawers();
                    //延迟300ms打开，解决侧边栏的级联动画
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, UserInfoActivity.class);
                            // Uses the user snapshot from initView, not a fresh read of the cache.
                            intent.putExtra("userId", user.getId());
                            // Request code 3 makes onActivityResult redraw the avatar and nickname
                            // and reload the current project's detail.
                            startActivityForResult(intent, 3);
                        }
                    }, 300);
                    break;
                case R.id.tv_top://越狱排行
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, TopActivity.class);
                            startActivity(intent);
                        }
                    }, 300);
                    break;
                case R.id.tv_activity://躁动日历
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, NewActivity.class);
                            startActivity(intent);
                        }
                    }, 300);
                    break;
                case R.id.tv_partner://我的结伴
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, MyCompanionActivity.class);
                            intent.putExtra("userId", user.getId());
                            intent.putExtra("title", "我的结伴");
                            startActivity(intent);
                        }
                    }, 300);
                    break;
                case R.id.layout_news://消息
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, MessageListActivity.class);
                            // Request code 2 only refreshes the message dots on return.
                            startActivityForResult(intent, 2);
                        }
                    }, 300);
                    break;
                case R.id.tv_order://我的全球行
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, OrdersAtivity.class);
                            startActivity(intent);
                        }
                    }, 300);
                    break;
                case R.id.layout_friends:
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, GoodFriendsActivity.class);
                            // Request code 4 only refreshes the message dots on return.
                            startActivityForResult(intent, 4);
                        }
                    }, 300);
                    break;
                case R.id.tv_setting://设置
                    drawer_layout.closeDrawers();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            intent.setClass(mActivity, SettingActivity.class);
                            startActivity(intent);
                        }
                    }, 300);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Serves the views list to the main pager. Because pages are reused or replaced wholesale,
     * notifyDataSetChanged records the page count so that many getItemPosition calls report
     * POSITION_NONE and the pager rebuilds the pages it already holds.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        // Remaining number of getItemPosition calls that must report POSITION_NONE since the last
        // notifyDataSetChanged.
        private int mChildCount = 0;

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page only while its position is still inside views; positions past the
            // end of a shrunken list are skipped.
            if (position < views.size()) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // A page view may still be attached from an earlier instantiation, and adding a view
            // that already has a parent throws IllegalStateException. removeAllViews clears every
            // child of that parent, not only this page.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            container.addView(view);
            viewPager.findViewWithTag(mianView);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Snapshot taken before the base notify, which triggers the getItemPosition calls
            // below.
            this.mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // Example: with 3 pages, the next 3 calls return POSITION_NONE and later calls fall
            // back to the default answer.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mWidth must be set before initView, which sizes layouts from it. initView also creates
        // the dialog and lists that the location callback path uses, so it runs before
        // initBDLoaction starts the fix.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mWidth = Window.getWith();
        initBar();
        initView();
        initBDLoaction();
        initSetting();
        initListener();
    }


    private void initView() {
        ScreenWidtn = Window.getWith();
        user = UserCache.getUser();
        // Connects the RongIM client with the cached id; a failed connect fetches a new token and
        // tries again.
        initRongYun(user.getHxId());
        waitDialog = new WaitDialog(mActivity);

        // Every list starts empty so the adapters and listeners that call size() work before the
        // first response.
        views = new ArrayList<View>();
        remindList = new ArrayList<Remind>();
        funTimelist = new ArrayList<FUNTime>();
        newActList = new ArrayList<NewAct>();
        introList = new ArrayList<String>();
        companionFormList = new ArrayList<CompanionForm>();
        userList = new ArrayList<UserList>();

        if (user != null) {
            // An avatar whose audit state is "reject" shows the audit label; any other state hides
            // it.
            if (user.getAvatarUrlAudit().equals("reject")) {
                bg_autid_state.setVisibility(View.VISIBLE);
            } else {
                bg_autid_state.setVisibility(View.GONE);
            }
            // Both avatars load the same URL with a resize query appended, at sizes of
            // Window.toPx(45) and Window.toPx(30).
            GeekBitmap.display(img_headport, Window.toPx(45), user.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");//头像
            GeekBitmap.display(bar_img, Window.toPx(30), user.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");//城市左边的头像
            tv_nickName.setText(user.getNickName());//名字
            if (user.getSex().equals("male")) {
                img_sex.setBackgroundResource(R.mipmap.ic_boy);
            } else {
                img_sex.setBackgroundResource(R.mipmap.ic_girl);
            }
        }
        //高度
        int h = Window.getHeight() - Window.getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = viewPageLayout.getLayoutParams();
        layoutParams.height = h;
        viewPageLayout.setLayoutParams(layoutParams);
        searchLayoutTop = h - mWidth / 25 * 6;


//        将偏移加入父类中
        drawerScollView.setViewPageHeight(searchLayoutTop);
        // Both strips get mWidth by mWidth/25*6 pixels through setLayoutParams; the scroll view is
        // then given the strips, the title bar and the share layout it moves.
        setLayoutParams(elasticLayout);
        setLayoutParams(bElasticLayout);
        drawerScollView.setElasticLayout(elasticLayout);//缓存帧布局
        drawerScollView.setTitleBar(topLayout);//标题栏
        drawerScollView.setCurrentElasticLayout(bElasticLayout);
        drawerScollView.setShareLayout(layout_share);
        // The first scroll to the bottom calls getFun for the current project.
        drawerScollView.setOnFirstScrollToBottomListener(onFirstScrollToBottomListener);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setScrollView(drawerScollView);
        viewPager.setRemindPagerNum(true);//开启导航栏
        viewPager.setOnPageChangeListener(onPageChangeListener);
        // The adapter is attached while views is still empty; the pages appear when MainView calls
        // notifyDataSetChanged.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnOnLoadMoreListener(onViewpagerLoadMore);
        viewPager.setCurrentItem(0);

        listView_group.setAdapter(groupAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView_intro.setLayoutManager(linearLayoutManager);
        listView_intro.setItemViewCacheSize(1);//设置缓存显示ViewHolder大小
        listView_intro.setNestedScrollingEnabled(false);
        listView_intro.setHasFixedSize(true);
        listView_intro.setAdapter(introAdapter);

        // The FUN pager uses a zoom-out transform and hides the page count that the main pager
        // shows.
        viewPager_FUN.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager_FUN.setRemindPagerNum(false);//关闭页数显示
        viewPager_FUN.setAdapter(funAdapter);
        viewPager_FUN.setCurrentItem(0);
    }

    /**
     * Reloads the first batch (empty sort) but keeps the user near the current page through
     * RefeshMainView. Failures only print the error.
     */
    private void RefreshData(String longtitude, String latitude) {
        UserBo.main(longtitude, latitude, "", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    main = result.getObj(Main.class);
                    // sort comes back as a string; a non-numeric value makes parseInt throw inside
                    // the callback.
                    sort = Integer.parseInt(main.getSort()) + 1;
                    RefeshMainView();
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * Rebuilds every page from the new list while keeping the current position, clamped to the
     * last project. Example: current item 5 with 3 projects selects index 2. At least one project
     * is needed, since an empty list gives index -1.
     */
    private void RefeshMainView() {
        listData = main.getProjiectList();
        int index ;
        if(listData.size()>viewPager.getCurrentItem()){
            index = viewPager.getCurrentItem();
        }else{
            index = listData.size()-1;
        }
        ProjiectList projiectList = listData.get(index);
        // The clamped project becomes the app-wide current project that share links and FUN time
        // loads use.
        BaseApplication.getInstance().projectId = projiectList.getProjectId();
        views.clear();
        for (int i = 0; i < listData.size(); i++) {
            ProjiectList pl = listData.get(i);
            mianView = mInflater.inflate(R.layout.item_main_page, null);
            pl.setCityName(main.getCityName());
            ImageView projectImageIv = mianView.findViewById(R.id.project_photo);
            GlideUtil.setImageUrl_Main(mActivity, projectImageIv, pl.getProjectPicture());
            if (projiectList.getSoldout().equals("y")) {
                // Each page's tag holds the picture URL chosen for it.
                mianView.setTag(pl.getSoldoutPicture());
            } else {
                mianView.setTag(pl.getRoutePicture());
            }
            views.add(mianView);
        }
        soldout = projiectList.getSoldout();
        if (soldout.equals("y")) {
            GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getSoldoutPicture());
            GeekBitmap.display_bottom(routePhotoIv, projiectList.getSoldoutPicture());
        } else {
            GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getRoutePicture());
            GeekBitmap.display_bottom(routePhotoIv, projiectList.getRoutePicture());
        }
        // The item size is updated before the notify, and the pager then returns to the clamped
        // index.
        viewPager.setItemSize(views.size());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(index);
    }

    /**
     * 更新消息提示
     */
    private void initMessage() {
        // Asks the server for two "y"/"n" flags and sets the notice, friend and head dots from
        // them. It runs on every resume, on drawer open and close, and after the messages and
        // friends screens return.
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
                    if (ponit.getNoticeMessage().equals("y") || ponit.getFriendMessage().equals("y")) {
                        head_point.setVisibility(View.VISIBLE);
                    } else {
                        head_point.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    /**
     * Each call builds a new client, applies the options from initLocation, and registers the
     * listener before start; the options ask for a single fix.
     */
    private void initBDLoaction() {
        mLocationClient = new LocationClient(mActivity);
        initLocation();
        mLocationClient.registerLocationListener(locationListener);
        mLocationClient.start();
    }

    /**
     * A fix counts only when it carries a location description. The coordinates and city go into
     * BaseApplication, the home data loads, and the client stops. A null fix, or one without a
     * description, shows the failure page instead.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                if (!TextUtils.isEmpty(location.getLocationDescribe())) {
                    longtitude = String.valueOf(location.getLongitude());
                    latitude = String.valueOf(location.getLatitude());
                    BaseApplication.getInstance().longitude = longtitude;
                    BaseApplication.getInstance().latitude = latitude;
                    BaseApplication.getInstance().address = location.getCity();
                    initData(longtitude, latitude);
                    mLocationClient.stop();
                } else {
                    ErrorView();
                }
            } else {
                ErrorView();
            }
        }
    };

    /**
     * Runs on every resume. Two independent requests: the remind dialog appears only when the
     * first remind is unread ("n"), while the new-activity dialog appears whenever that list is
     * non-empty.
     */
    private void initDialog() {
        UserBo.remind(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    remindList = result.getListObj(Remind.class);
                    if (remindList != null && !remindList.isEmpty()) {
                        if (remindList.get(0).getIsRead().equals("n")) {
                            remindDialog = new GroupRemindDialog(mActivity);
                            // Id, content, type and typeId of the first remind go into the dialog.
                            remindDialog.Data(remindList.get(0).getId(), remindList.get(0).getContent(), remindList.get(0).getType(), remindList.get(0).getTypeId());
                            remindDialog.show();
                        }
                    }
                }
            }
        });

        UserBo.newActRemind(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    newActList = result.getListObj(NewAct.class);
                    if (newActList != null && !newActList.isEmpty()) {
                        // One dialog instance is kept and refilled with the first entry on each
                        // resume.
                        if (newActRemindDialog == null) {
                            newActRemindDialog = new NewActRemindDialog(mActivity);
                        }
                        newActRemindDialog.Data(newActList.get(0));
                        newActRemindDialog.show();
                    }
                }
            }
        });
    }

    /**
     * 初始化设置
     */
    private void initSetting() {
        // A type of "y" shows the guide layout and any other non-empty type hides it; an empty
        // type leaves its visibility alone. The notification is cached whether or not type is set.
        UserBo.setting(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    Notification notification = result.getObj(Notification.class);
                    if (!TextUtils.isEmpty(notification.getType())) {
                        if (notification.getType().equals("y")) {
                            guide_layout.setVisibility(View.VISIBLE);
                        } else {
                            guide_layout.setVisibility(View.GONE);
                        }
                    }
                    UserCache.putNotification(notification);
                }
            }
        });
    }

    //主页数据============================================================================
    private void initData(final String longitude, final String latitude) {
        waitDialog.show();
        UserBo.main(longitude, latitude, "", new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    main = result.getObj(Main.class);
                    sort = Integer.parseInt(main.getSort()) + 1;
                    MainView();
                }
            }
        });
    }

    /**
     * Appends the next batch after the existing pages and jumps to its first page. Example: 4
     * pages and 3 new projects give 7 pages with selection at index 7 - 3 = 4, the first new
     * project. An empty batch returns with nothing changed.
     */
    private void morePro(String longitude, String latitude) {
        waitDialog.show();
        UserBo.main(longitude, latitude, String.valueOf(sort), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    main = result.getObj(Main.class);
                    if (main.getProjiectList().isEmpty()) {
                        return;
                    }
                    PrintUtil.toastMakeText("切换到" + main.getCityName());
                    // sort advances only when the batch has projects, so an empty batch leaves the
                    // same sort value for the next try.
                    sort = Integer.parseInt(main.getSort()) + 1;
                    listData.addAll(main.getProjiectList());
                    // The first new project becomes current before the pager is moved to it.
                    BaseApplication.getInstance().projectId = main.getProjiectList().get(0).getProjectId();
                    for (int i = 0; i < main.getProjiectList().size(); i++) {
                        ProjiectList pl = main.getProjiectList().get(i);
                        mianView = mInflater.inflate(R.layout.item_main_page, null);
                        pl.setCityName(main.getCityName());
                        layout_loading_failed = mianView.findViewById(R.id.layout_loading_failed);
                        ImageView projectImageIv = mianView.findViewById(R.id.project_photo);
                        GlideUtil.setImageUrl_Main(mActivity, projectImageIv, pl.getProjectPicture());
                        if (pl.getSoldout().equals("y")) {
                            mianView.setTag(pl.getSoldoutPicture());
                        } else {
                            mianView.setTag(pl.getRoutePicture());
                        }
                        views.add(mianView);
                    }
                    viewPager.setItemSize(views.size());
                    pagerAdapter.notifyDataSetChanged();
                    // This index is correct only while listData and views have the same length.
                    ProjiectList projiectList = listData.get(views.size() - main.getProjiectList().size());
                    soldout = projiectList.getSoldout();
                    if (soldout.equals("y")) {
                        GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getSoldoutPicture());
                        GeekBitmap.display_bottom(routePhotoIv, projiectList.getSoldoutPicture());
                    } else {
                        GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getRoutePicture());
                        GeekBitmap.display_bottom(routePhotoIv, projiectList.getRoutePicture());
                    }
                    viewPager.setCurrentItem(views.size() - main.getProjiectList().size());
                } else {
                    if (!TextUtils.isEmpty(result.getErrorMsg())) {
                        // An error message containing "更多数据" shows a fixed toast instead of the
                        // server's text.
                        if (result.getErrorMsg().contains("更多数据")) {
                            PrintUtil.toastMakeText("另一头有更多惊喜");
                        } else {
                            result.printErrorMsg();
                        }
                    } else {
                        result.printErrorMsg();
                    }
                }
            }
        });
    }

    /**
     * Replaces all pages with one failure page and scrolls back to the top. Tapping the page's
     * failure layout starts a new location client and fix.
     */
    private void ErrorView() {
        mianView = mInflater.inflate(R.layout.item_home_page, null);
        layout_loading_failed = mianView.findViewById(R.id.layout_loading_failed);
        layout_loading_failed.setVisibility(View.VISIBLE);
        // The failure page replaces the pages in views, then the scroll view returns to the top.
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
     * Builds one page per project from the latest response, selects project 0, and requests its
     * detail directly with page index 0. It needs at least one project, since listData.get(0) runs
     * first.
     */
    private void MainView() {
        listData = main.getProjiectList();
        ProjiectList projiectList = listData.get(0);
        BaseApplication.getInstance().projectId = projiectList.getProjectId();
        views.clear();
        for (int i = 0; i < listData.size(); i++) {
            ProjiectList pl = listData.get(i);
            mianView = mInflater.inflate(R.layout.item_main_page, null);
            pl.setCityName(main.getCityName());
            ImageView projectImageIv = mianView.findViewById(R.id.project_photo);
            GlideUtil.setImageUrl_Main(mActivity, projectImageIv, pl.getProjectPicture());
            // Picture tags are set as in RefeshMainView.
            if (projiectList.getSoldout().equals("y")) {
                mianView.setTag(pl.getSoldoutPicture());
            } else {
                mianView.setTag(pl.getRoutePicture());
            }
            views.add(mianView);
        }
        soldout = projiectList.getSoldout();
        if (soldout.equals("y")) {
            GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getSoldoutPicture());
            GeekBitmap.display_bottom(routePhotoIv, projiectList.getSoldoutPicture());
        } else {
            GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getRoutePicture());
            GeekBitmap.display_bottom(routePhotoIv, projiectList.getRoutePicture());
        }
        viewPager.setItemSize(views.size());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);

        //第一次安装app显示引导页
        if (BooleanCache.get("FIRST_GUIDE", true)) {
            Guide();
        }
        getProDetail(projiectList.getProjectId(), 0);
    }


    /**
     * Shows three popups in a chain, each opened from the previous one's dismiss listener and
     * centred on the last inflated page.
     */
    private void Guide() {
        BooleanCache.put("FIRST_GUIDE", false);
        FirstPopwindow firstPopwindow = new FirstPopwindow(mActivity);
        firstPopwindow.showAtLocation(mianView, Gravity.CENTER, 0, 0);
        firstPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final SecendtPopwindow secendPopwindow = new SecendtPopwindow(mActivity);
                secendPopwindow.showAtLocation(mianView, Gravity.CENTER, 0, 0);
                secendPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        final ThirdPopwindow thirdPopwindow = new ThirdPopwindow(mActivity);
                        thirdPopwindow.showAtLocation(mianView, Gravity.CENTER, 0, 0);
                    }
                });

            }
        });
    }

    private int ScreenWidtn = 0;


    /**
     * 初始化融云参数
     */
    private void initRongYun(String hxId) {
        RongIMBo.connect(mActivity, hxId, new RongIMConnectCallback() {
            @Override
            public void onSuccess(ConnectResult result) {
                if (result.isSuccess()) {
                    Log.i("----", "RongYunConnect-Success");
                    initRongIM();
                    RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
                        @Override
                        public boolean onReceived(Message message, int left) {
                            // Example: a cached "n" returns true, while "y" or an empty value
                            // returns false.
                            return !TextUtils.isEmpty(StringCache.get("RONGYUN_PUSH"))
                                    && !StringCache.get("RONGYUN_PUSH").equals("y");
                        }
                    });
                    initUnReadMessage();
                } else {
                    PrintUtil.log(result.getErrorMsg());
                    Log.i("----", "RongYunConnect-Failed");
                    newGetHxId();
                }

            }
        });
    }

    /**
     * Stores the new token id in the cached user before reconnecting, so later launches start with
     * it.
     */
    private void newGetHxId() {
        UserBo.getRongYunToken(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    HxId hxId = result.getObj(HxId.class);
                    User user = UserCache.getUser();
                    user.setHxId(hxId.getHxId());
                    UserCache.putUser(user);
                    Log.i("----", "RongYunConnect-Failed");
                    initRongYun(hxId.getHxId());
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    /**
     * 注册接收未读消息数监听
     */
    private void initUnReadMessage() {
        // The listener is registered for private conversations only, and only when the RongIM
        // instance exists.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new MyReceiveUnreadCountChangedListener(), Conversation.ConversationType.PRIVATE);
        }
    }


    private class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {
        @Override
        public void onMessageIncreased(int count) {
        }
    }

    /**
     * 设置融云用户信息
     */
    private void initRongIM() {
        // Resolves a RongIM user id through UserBo.getUserById; an unknown id gives null. The
        // avatar gets the same resize query as elsewhere.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                User user = UserBo.getUserById(userId);
                if (user != null) {
                    return new UserInfo(
                            user.getId(),
                            user.getNickName(),
                            Uri.parse(user.getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90"));
                }
                return null;
            }
        }, true);

    }

    //初始化监听事件====================================================================================
    private void initListener() {
        // Every button shares clickListener; ids without a case in its switch fall to the empty
        // default.
        buyV.setOnClickListener(clickListener);//购买
        bar_img.setOnClickListener(clickListener);
        tv_top.setOnClickListener(clickListener);
        tv_activity.setOnClickListener(clickListener);
        tv_partner.setOnClickListener(clickListener);
        layout_news.setOnClickListener(clickListener);
        tv_order.setOnClickListener(clickListener);
        layout_friends.setOnClickListener(clickListener);
        leftToplayoutBtn.setOnClickListener(clickListener);
        tv_setting.setOnClickListener(clickListener);//设置
        tv_problem.setOnClickListener(clickListener);//常见问题
        title.setOnClickListener(clickListener);//城市切换标题
        layout_rule.setOnClickListener(clickListener);//去看看服务规则
        listView_group.setOnItemClickListener(itemClickListener);//拼团详情
        img_wish_go.setOnClickListener(clickListener);//我想去
        img_share.setOnClickListener(clickListener);//分享
        viewPager_FUN.setOnPageChangeListener(onFunPageChangeListener);
        //侧边栏
        drawer_layout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Sets the drawer background to white on every slide callback.
                drawerView.setBackgroundColor(getResources().getColor(R.color.white));
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                //侧边打开后更新消息红点提示
                initMessage();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                //侧边关闭后更新消息红点提示
                initMessage();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Fetches a project's detail. On success it copies the share fields and hands the detail to
     * addDetailView together with the page index that picks the city label. Failures are ignored.
     */
    private void getProDetail(String id, final int pageIndex) {

        UserBo.detail(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    isOneEnty = false;
                    detail = result.getObj(Detail.class);
                    title_str = detail.getProject().getRouteTitle();//title
                    content = detail.getProject().getRouteOtherTitle();//内容
                    picUrl = detail.getProject().getSharePicture();//图片
                    addDetailView(detail, pageIndex);
                }
            }
        });
    }


    private boolean isOneEnty = true;
    /**
     * Fires once the scroll view reports its first scroll to the bottom and loads FUN times for
     * whichever project is current at that moment.
     */
    private DrawerScollView.OnFirstScrollToBottomListener onFirstScrollToBottomListener = new DrawerScollView.OnFirstScrollToBottomListener() {
        @Override
        public void onFirstScrollToBottom() {
            getFun(BaseApplication.getInstance().projectId);
        }
    };

    /**
     * Requests page "0" of FUN times. On success it clears the scroll view's first-to-bottom flag,
     * replaces the list, shows the FUN pager and sets pageNum to 1. On failure it empties the
     * list, hides the pager and sets the flag back to true.
     */
    private void getFun(final String id) {
        UserBo.funTime(id, "0", null, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    drawerScollView.setFirstToBottom(false);
                    funTimelist = result.getListObj(FUNTime.class);
                    funAdapter.notifyDataSetChanged();
                    if (viewPager_FUN.getVisibility() == View.GONE) {
                        viewPager_FUN.setVisibility(View.VISIBLE);
                    }
                    pageNum = 1;
                } else {
                    funTimelist.clear();
                    funAdapter.notifyDataSetChanged();
                    drawerScollView.setFirstToBottom(true);
                    if (viewPager_FUN.getVisibility() == View.VISIBLE) {
                        viewPager_FUN.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Number of FUN-time pages loaded for the current project, sent as the next page to
     * LoadingMoreFunTime.
     */
    private int pageNum = 0;

    private void addDetailView(final Detail detail, int pageIndex) {
        int index;
        // Clamps the requested page index to the last project. Example: pageIndex 6 with 4
        // projects uses index 3.
        if(listData.size()>pageIndex){
            index = pageIndex;
        }else{
            index = listData.size()-1;
        }
        // Intro rows are rebuilt from scratch for each detail. Example: "a.jpg;b.jpg" gives two
        // rows.
        introList.clear();
        // The city label comes from the clamped project entry, not from the detail.
        bar_right.setText(listData.get(index).getCityName());
        String[] content = detail.getProject().getRouteIntroduce().split(";");
        if (detail.getCompanionForm() != null) {
            // The detail's list object is used directly as companionFormList.
            companionFormList = detail.getCompanionForm();
        } else {
            companionFormList.clear();
        }
        for (int i = 0; i < content.length; i++) {//路线介绍图
            introList.add(content[i]);
        }

        final Project project = detail.getProject();
        GlideUtil.setImageUrl_Detail(mActivity, img_top, project.getProjectIdentifying());//路线图片
        GlideUtil.setImageUrl_Detail(mActivity, img_location, project.getLocationPicture());//地图
        // "y" shows the selected wish-go icon; anything else shows the plain one.
        if (detail.getProject().getIsWantGo().equals("y")) {
            img_wish_go.setImageResource(R.mipmap.ic_wish_go_selelcted);
        } else {
            img_wish_go.setImageResource(R.mipmap.ic_wish);
        }
        introAdapter.notifyDataSetChanged();
        groupAdapter.notifyDataSetChanged();
    }

    /**
     * 我想去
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
     * 处理viewpager和scroll冲突
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Example with width 1080 (half 540) and strip height 258: offset 270 gives
            // 258*270/540 = 129, offset 540 gives the full 258, and offset 810 gives 258 -
            // 270*258/540 = 129. All of this is integer arithmetic.
            if (position < views.size()) {
                if (position == 0) {
                    lastPositionOffsetPixels = 0;
                }
                //始终偏移支付图
                if (lastPositionOffsetPixels != positionOffsetPixels) {
                    if (positionOffsetPixels < Window.getWith() / 2) {
                        bElasticLayout.setTranslationY(bElasticLayout.getHeight() * positionOffsetPixels / (Window.getWith() / 2));
                    } else {
                        bElasticLayout.setTranslationY(bElasticLayout.getHeight() - ((positionOffsetPixels - Window.getWith() / 2) * bElasticLayout.getHeight() / (Window.getWith() / 2)));
                    }
                    lastPositionOffsetPixels = positionOffsetPixels;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Updates the sold-out flag, both route pictures, the city label and projectId at
            // once, and requests the detail 100 ms later through getProDetail.
            currentCount = position;
            if (position < views.size()) {
                final ProjiectList projiectList = listData.get(position);
                soldout = listData.get(position).getSoldout();
                if (soldout.equals("y")) {
                    GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getSoldoutPicture());
                    GeekBitmap.display_bottom(routePhotoIv, projiectList.getSoldoutPicture());
                } else {
                    GeekBitmap.display_bottom(bRoutePhotoIv, projiectList.getRoutePicture());
                    GeekBitmap.display_bottom(routePhotoIv, projiectList.getRoutePicture());
                }
                bar_right.setText(projiectList.getCityName());
                BaseApplication.getInstance().projectId = projiectList.getProjectId();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getProDetail(projiectList.getProjectId(), position);
                    }
                }, 100);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Each time the pager comes to rest, the scroll view's first-to-bottom flag is set
            // again, so the next scroll to the bottom reloads FUN times for the project now shown.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                drawerScollView.setFirstToBottom(true);
            }
        }
    };
    /**
     * Pages of FUN times. getItemPosition always returns POSITION_NONE, so every notify rebuilds
     * all live pages from funTimelist.
     */
    private PagerAdapter funAdapter = new PagerAdapter() {

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return funTimelist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = mInflater.inflate(R.layout.item_viewpager_funtime, null);
            ImageView img_fun = view.findViewById(R.id.img_fun);
            ImageView img_userAvg = view.findViewById(R.id.img_userAvg);
            TextView tv_pager = view.findViewById(R.id.tv_pager);
            TextView tv_remark = view.findViewById(R.id.tv_remark);
            TextView tv_userName = view.findViewById(R.id.tv_userName);
            TextView tv_createTime = view.findViewById(R.id.tv_createTime);
            final FUNTime fun = funTimelist.get(position);//拿到实体类
            // Only the first photo is shown; the count label uses the number of ';'-separated
            // entries. Example: "a;b;c" shows "1/3".
            String[] photo = fun.getPhotoWall().split(";");//把截取下来的值放进数组
            GeekBitmap.display(img_fun, photo[0] + "?x-oss-process=image/resize,m_fill,w_620,h_340,limit_0/auto-orient,0/quality,q_90");//路线图片
            tv_pager.setText("1/" + fun.getPhotoWall().split(";").length);//图片页码
            GeekBitmap.display(img_userAvg, Window.toPx(47), fun.getUserAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
            tv_userName.setText(fun.getUserNicKName());//名字
            // createTime must be a numeric string, or Long.valueOf throws.
            tv_createTime.setText(TimeUtil.getDateToStringDotted(Long.valueOf(fun.getCreateTime())));
            if (!TextUtils.isEmpty(fun.getRemark())) {
                tv_remark.setText(fun.getRemark());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PhotoPreviewActivity.class);
                    intent.putExtra("photoWall", fun.getPhotoWall());
                    // Tapping a page opens the full photo wall at its first photo; the position
                    // extra is passed as a string.
                    intent.putExtra("position", "0");
                    mActivity.startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


    };

    private ViewPager.OnPageChangeListener onFunPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A load starts when the selected item is the last one of a 10-per-page block.
            // Example: pageNum 1 triggers at position 9, and after the load pageNum 2 triggers at
            // position 19.
            if (position + 1 == (pageNum * 10)) {
                LoadingMoreFunTime();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 加载更多Fun时光
     */
    private void LoadingMoreFunTime() {
        // Requests page pageNum for the current project and appends it. pageNum rises only on
        // success, so a failed page is asked for again the next time the trigger position is
        // selected.
        waitDialog.show();
        UserBo.funTime(BaseApplication.getInstance().projectId, pageNum + "", null, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    funTimelist.addAll(result.getListObj(FUNTime.class));
                    funAdapter.notifyDataSetChanged();
                    pageNum++;
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    /**
     * Refreshes only the share fields and companion groups from a new detail response. Exceptions
     * thrown while reading the detail are caught and printed.
     */
    private void RefreshDetail(String id, final int pageIndex) {
        UserBo.detail(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    detail = result.getObj(Detail.class);
                    try {
                        title_str = detail.getProject().getRouteTitle();//title
                        content = detail.getProject().getRouteOtherTitle();//内容
                        picUrl = detail.getProject().getSharePicture();//图片
                        if (detail.getCompanionForm() != null) {
                            companionFormList = detail.getCompanionForm();
                        } else {
                            companionFormList.clear();
                        }
                        groupAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    result.printErrorMsg();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; the request codes match the drawer and title taps in
        // clickListener.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1://城市切换
                    // The city picker returns the city name and the coordinate strings under
                    // "city", "longtitude" and "latitude"; the first batch is then reloaded for
                    // them.
                    bar_right.setText(data.getStringExtra("city"));
                    longtitude = data.getStringExtra("longtitude");
                    latitude = data.getStringExtra("latitude");
                    initData(longtitude, latitude);
                    break;
                case 2://消息
                    initMessage();
                    break;
                case 3://更新个人信息
                    GeekBitmap.display(img_headport, Window.toPx(45), UserCache.getUser().getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
                    tv_nickName.setText(UserCache.getUser().getNickName());
                    GeekBitmap.display(bar_img, Window.toPx(30), UserCache.getUser().getAvatarUrl() + "?x-oss-process=image/resize,m_fill,w_175,h_175,limit_0/auto-orient,0/quality,q_90");
                    // Reloads the current project's detail with the pager's current index.
                    getProDetail(BaseApplication.getInstance().projectId, viewPager.getCurrentItem());
                    break;
                case 4://好友
                    initMessage();
                    break;
                default:
                    break;
            }
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，设置定位模式，默认高精度
//LocationMode.Hight_Accuracy：高精度；
//LocationMode. Battery_Saving：低功耗；
//LocationMode. Device_Sensors：仅使用设备；

        option.setCoorType("gcj02");//可选，设置返回经纬度坐标类型，默认gcj02
//gcj02：国测局坐标；
//bd09ll：百度经纬度坐标；
//bd09：百度墨卡托坐标；
//海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        option.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效

        option.setIsNeedAddress(true);//可选，设置是否使用地址信息，默认false
//设置是否需要地址信息，默认为无地址

        option.setOpenGps(true);//可选，设置是否使用gps，默认false
//设置是否开启gps定位

        option.setLocationNotify(true);//可选，默认false，设置是否当GPS有效时按照1S/1次频率输出GPS结果
//当前仅在高精度定位模式时有效

        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”

        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到

        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
//一般不用设置
//设置是否在stop的时候杀死这个进程，默认杀死

        option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集

        option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤GPS仿真结果，默认需要，即过滤GPS仿真结果

        // The options take effect on the client before initBDLoaction registers the listener and
        // starts it.
        mLocationClient.setLocOption(option);
    }


    /**
     * 设置布局参数
     *
     * @param bottomView
     */

    private void setLayoutParams(View bottomView) {
        // The cast requires the view's parent to be a RelativeLayout. Example: width 1080 gives
        // 1080/25 = 43, then 43*6 = 258 pixels of height, because of integer division.
        RelativeLayout.LayoutParams bottomLayout = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        bottomLayout.width = mWidth;
        bottomLayout.height = mWidth / 25 * 6;
        bottomView.setLayoutParams(bottomLayout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the initial key-down counts, so holding the back key does not arm and fire in one
        // gesture. Returning true consumes the press, so the activity never finishes through the
        // default back handling.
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {

        // Focus goes back to the pager on resume unless a share has been started.
        if (!isShareBack) {
            viewPager.setFocusable(true);//回到主页重新获取焦点
            viewPager.setFocusableInTouchMode(true);
            viewPager.requestFocus();
        }
        // The message dots and remind dialogs are refreshed on every resume, before the base
        // onResume runs.
        initMessage();
        initDialog();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the location client if one was ever created, so no fix arrives after the activity
        // is gone.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onDestroy();
    }
}
