/*
 * Shows one project's route detail screen. It reads projectId from the launching intent and also
 * stores it in the application instance. It then sizes a pull-out drawer from the screen width and
 * height and fires two independent requests, one for the project detail and one for the photo
 * list. The detail response fills the header images, the intro image column, the wish-go icon and
 * the companion-group list, and sets the title, content and picture fields that sharing uses
 * later. Clicks lead to purchase, rules, sharing or group pages, or send a wish-go request whose
 * reply updates both the icon and the cached user.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.adapter.FUNAdapter;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.control.LaunchActivity;
import com.pelvivel.chenming.hupeng.control.ServiceActivity;
import com.pelvivel.chenming.hupeng.dialog.CancelDialog;
import com.pelvivel.chenming.hupeng.dialog.ShareDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.CompanionForm;
import com.pelvivel.chenming.hupeng.entity.Detail;
import com.pelvivel.chenming.hupeng.entity.FUNTime;
import com.pelvivel.chenming.hupeng.entity.User;
import com.pelvivel.chenming.hupeng.entity.UserList;
import com.pelvivel.chenming.hupeng.view.DrawerScollView;
import com.pelvivel.chenming.hupeng.view.NoScrollListView;
import com.pelvivel.chenming.hupeng.view.SixImageView;
import com.pelvivel.chenming.hupeng.view.ZoomOutPageTransformer;
import com.eldetec.android.geek.bitmap.GeekBitmap;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.Window;
import com.eldetec.android.geek.view.FindViewById;

import java.util.ArrayList;

public class RouteDetailActivity extends BaseActivity {
    @FindViewById(id = R.id.layout_rule)
    private RelativeLayout layout_rule;

    //顶部图片
    @FindViewById(id = R.id.route_photo)
    private ImageView routePhotoIv;
    //弹出层图片
    @FindViewById(id = R.id.current_route_photo)
    private ImageView currentRoutePhotoIv;

    //Title
    @FindViewById(id = R.id.img_top)
    private ImageView img_top;

    /**
     * Receives the pager height and the title, elastic, share and current-elastic views in
     * initScollView.
     */
    @FindViewById(id = R.id.drawer_sv)
    private DrawerScollView drawerScollView;

    //内容
    @FindViewById(id = R.id.listView_intro)
    private LinearLayout listView_intro;
    @FindViewById(id = R.id.img_location)
    private ImageView img_location;

    //照片
    @FindViewById(id = R.id.viewPager)
    private ViewPager viewPager_FUN;

    //组团
    @FindViewById(id = R.id.listView_group)
    private NoScrollListView listView_group;
    @FindViewById(id = R.id.img_wish_go)
    private ImageView img_wish_go;
    @FindViewById(id = R.id.img_share)
    private ImageView img_share;

    @FindViewById(id = R.id.layout_share)
    private RelativeLayout layout_share;

    //弹出布局
    @FindViewById(id = R.id.elastic_layout)
    private View elasticLayout;
    @FindViewById(id = R.id.current_elastic_layout)
    private View currentElasticLayout;

    //购买
    @FindViewById(id = R.id.buy)
    private View buyV;
    @FindViewById(id = R.id.current_buy)
    private View currentBuyV;

    /**
     * Drawer image that shows the project picture and takes focus in onResume.
     */
    @FindViewById(id = R.id.drawer_vp)
    private ImageView drawerIv;

    /**
     * Its height is set to searchLayoutTop, so the pager area fills the screen minus the elastic
     * strip.
     */
    @FindViewById(id = R.id.view_pager_layout)
    private RelativeLayout viewPageLayout;

    //顶部布局（弹出时出现Title）
    @FindViewById(id = R.id.top)
    private View topLayout;

    /**
     * Photo list behind the FUNAdapter; it is created once in initView and refilled in place on
     * each successful funTime response.
     */
    private ArrayList<FUNTime> funTimelist;
    private ArrayList<String> intro;
    /**
     * Companion groups shown by listView_group and read by the item click listener; it is created
     * in addContentView.
     */
    private ArrayList<CompanionForm> companionForm;
    private ArrayList<UserList> userList;
    /**
     * Screen height below the status bar minus the elastic strip height, computed in
     * initScollView.
     */
    private int searchLayoutTop;
    /**
     * Screen width, static so it is shared by every instance; it is set in onCreate before
     * initView and initScollView, which both divide it.
     */
    private static int mWidth = 0;
    /**
     * title_str, content and picUrl stay null until addContentView runs; the share click passes
     * them as they are at that moment.
     */
    private String title_str;
    private String content;
    private String picUrl;
    private String Url;
    private String projectId;
    /**
     * Cached user read in initView; WishGo updates and re-caches this instance.
     */
    private User user;

    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_detail);
        // The id is kept both here and in the application instance; the share link reads the
        // application copy.
        projectId = getIntent().getStringExtra("projectId");
        BaseApplication.getInstance().projectId = projectId;
        // mWidth must be set before initView and initScollView, which size layouts from it, and
        // initView must run before initData because it creates waitDialog and funTimelist, which
        // the callbacks use.
        mWidth = Window.getWith();
        initBar();
        initView();
        initScollView();
        initData();
        initListener();

    }

    /**
     * Creates the dialog and photo list that initData needs and gives both elastic layouts the
     * full-width strip size.
     */
    private void initView() {
        user = UserCache.getUser();
        waitDialog = new WaitDialog(mActivity);
        funTimelist = new ArrayList<>();
        setLayoutParams(elasticLayout);
        setLayoutParams(currentElasticLayout);
        // Keeps two pages on each side of the current one alive and animates page changes with the
        // zoom-out transformer.
        viewPager_FUN.setOffscreenPageLimit(2);
        viewPager_FUN.setPageTransformer(true, new ZoomOutPageTransformer());

    }

    /**
     * Both requests run in parallel, and the wait dialog only tracks the detail request, so the
     * photo pager may fill before or after the dialog closes.
     */
    private void initData() {
        waitDialog.show();
        UserBo.detail(projectId, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    Detail detail = result.getObj(Detail.class);
                    addContentView(detail);
                } else {
                    result.printErrorMsg();
                }

            }
        });

        UserBo.funTime(projectId, null, null, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // The list is cleared and refilled rather than replaced, then wrapped in a new
                    // FUNAdapter; a failed response hides the pager instead.
                    funTimelist.clear();
                    funTimelist.addAll(result.getListObj(FUNTime.class));
                    viewPager_FUN.setAdapter(new FUNAdapter(mActivity, funTimelist));
                } else
                    viewPager_FUN.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Copies the detail into the views and sharing fields; this is the only place the intro column
     * and the group list are built.
     */
    private void addContentView(Detail detail) {
        title_str = detail.getProject().getRouteTitle();
        content = detail.getProject().getRouteTitle();
        picUrl = detail.getProject().getSharePicture();
        GeekBitmap.display(drawerIv, detail.getProject().getProjectPicture());
        // A soldout value of "y" swaps both the top and drawer-layer route images for the sold-out
        // picture; any other value shows the normal route picture.
        if (detail.getProject().getSoldout().equals("y")){
            GeekBitmap.display(currentRoutePhotoIv, detail.getProject().getSoldoutPicture());
            GeekBitmap.display(routePhotoIv, detail.getProject().getSoldoutPicture());
        }else {
            GeekBitmap.display(currentRoutePhotoIv, detail.getProject().getRoutePicture());
            GeekBitmap.display(routePhotoIv, detail.getProject().getRoutePicture());
        }

        GeekBitmap.display(img_top, detail.getProject().getProjectIdentifying(), Window.toPx(30));
        intro = new ArrayList<>();
        companionForm = new ArrayList<>();
        // The route introduction is a semicolon-separated list of image URLs with one row per
        // entry. For example "a.jpg;b.jpg" gives two rows, and because String.split drops trailing
        // empty entries, "a.jpg;" gives one.
        String[] pieces = detail.getProject().getRouteIntroduce().split(";");
        if (detail.getCompanionForm() != null)
            companionForm.addAll(detail.getCompanionForm());

        for (int i = 0; i < pieces.length; i++) {
            intro.add(pieces[i]);
        }
        // Clearing first stops a repeated call from appending a second set of intro rows.
        listView_intro.removeAllViews();

        for (int i = 0; i < intro.size(); i++) {
            View convertView = mInflater.inflate(R.layout.item_listview_intro, null);
            ImageView img_intro = convertView.findViewById(R.id.img_intro);
            GeekBitmap.display(img_intro, intro.get(i), Window.toPx(0));
            listView_intro.addView(convertView);
        }

        GeekBitmap.display(img_top, detail.getProject().getProjectIdentifying(), Window.toPx(0));

        GeekBitmap.display(img_location, detail.getProject().getLocationPicture(), Window.toPx(0));

        // The wish-go icon follows the server flag: "y" shows the selected icon, anything else the
        // plain one.
        if (detail.getProject().getIsWantGo().equals("y"))
            img_wish_go.setImageResource(R.mipmap.ic_wish_go_selelcted);
        else
            img_wish_go.setImageResource(R.mipmap.ic_wish);

        // Adapter over companionForm; getItem returns the position, so clicks read companionForm
        // directly.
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
                ViewHolder viewHolder = null;
                // Rows are recycled: a new row gets a ViewHolder stored in its tag, and a reused
                // row reads it back.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_list_maindetail, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                String sponsorUrl = companionForm.get(position).getUserAvatarUrl();
                String nickName = companionForm.get(position).getUserNickName();


                viewHolder.tv_num.setText(companionForm.get(position).getNumber());
                // userList is rebuilt for each row from that group's members; when the member list
                // is null, null is passed to the SixImageView instead.
                userList = new ArrayList<>();
                if (companionForm.get(position).getUserList() != null) {
                    userList.addAll(companionForm.get(position).getUserList());
                    viewHolder.imageView_group.initView(sponsorUrl, nickName, "", userList);
                } else
                    viewHolder.imageView_group.initView(sponsorUrl, nickName, "", null);


                return convertView;
            }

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
     * Sizes the pager area and hands the drawer scroll view its pager height and the title,
     * elastic, share and current-elastic views.
     */
    private void initScollView() {
        int h = Window.getHeight() - Window.getStatusBarHeight();
        //弹出层的顶部一个碎片图片的长度
        searchLayoutTop = h - (mWidth / 25 * 6);
        ViewGroup.LayoutParams layoutParams = viewPageLayout.getLayoutParams();
        layoutParams.height = searchLayoutTop;
        viewPageLayout.setLayoutParams(layoutParams);
        drawerScollView.setViewPageHeight(searchLayoutTop);
        drawerScollView.setTitleBar(topLayout);
        drawerScollView.setElasticLayout(elasticLayout);
        drawerScollView.setShareLayout(layout_share);
        drawerScollView.setCurrentElasticLayout(currentElasticLayout);
    }

    /**
     * The back arrow, both buy views, the rule link, and the wish-go and share icons all share one
     * listener that dispatches by view id.
     */
    private void initListener() {
        buyV.setOnClickListener(onClickListener);
        currentBuyV.setOnClickListener(onClickListener);
        bar_left.setOnClickListener(onClickListener);
        listView_group.setOnItemClickListener(itemClickListener);
        img_wish_go.setOnClickListener(onClickListener);
        img_share.setOnClickListener(onClickListener);
        layout_rule.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // intent is only used by the two buy cases, and both open LaunchActivity without
            // extras.
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.layout_rule:
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(mActivity, ServiceActivity.class);
                    startActivity(serviceIntent);
                    break;
                case R.id.buy:
                    intent.setClass(mActivity, LaunchActivity.class);
                    startActivity(intent);

                    break;
                case R.id.img_wish_go:
                    // Users whose cached isReadWishGo is empty must confirm a dialog before the
                    // request is sent; WishGo sets that flag on success, so later taps go straight
                    // to the request.
                    if (TextUtils.isEmpty(UserCache.getUser().getIsReadWishGo())) {
                        final CancelDialog cancelDialog = new CancelDialog(mActivity);
                        cancelDialog.initData("wish_go", null);
                        cancelDialog.show();
                        cancelDialog.btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelDialog.dismiss();
                                WishGo();
                            }
                        });
                    } else
                        WishGo();

                    break;
                case R.id.img_share:
                    ShareDialog shareDialog = new ShareDialog(mActivity);
                    // The shared link appends the project id stored in the application instance.
                    shareDialog.shareParams(title_str, content, picUrl, "https://api.routeshare.example/share/project.htm?id=" + BaseApplication.getInstance().projectId);
                    shareDialog.show();
                    break;
                case R.id.current_buy:
                    intent.setClass(mActivity, LaunchActivity.class);
                    startActivity(intent);
                    break;
            }
        }

    };

    /**
     * Opens the group page for the tapped companion group, passing its cid as "id".
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(mActivity, GroupActivity.class);
            intent.putExtra("id", companionForm.get(position).getCid());
            startActivity(intent);
        }
    };

    /**
     * Sends the wish-go request; the reply data decides the icon and is shown as a toast either
     * way.
     */
    public void WishGo() {

        UserBo.wishGo(new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (result.isSuccess()) {
                    // Only this exact reply selects the icon and marks the cached user as having
                    // read the wish-go notice; any other successful reply shows the unselected
                    // icon.
                    if (result.getData().equals("申请我想去成功")) {
                        if (TextUtils.isEmpty(user.getIsReadWishGo())) {
                            user.setIsReadWishGo("y");
                            UserCache.putUser(user);
                        }
                        img_wish_go.setImageResource(R.mipmap.ic_wish_go_selelcted);
                    } else
                        img_wish_go.setImageResource(R.mipmap.ic_wish);
                    PrintUtil.toastMakeText(result.getData());
                } else {
                    result.printErrorMsg();
                }
            }
        });

    }

    /**
     * Makes a view full width and 6/25 of the width tall; integer division rounds first, so a
     * width of 1080 gives 43 * 6 = 258 rather than 259.
     */
    private void setLayoutParams(View bottomView) {
        RelativeLayout.LayoutParams bottomLayout = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        bottomLayout.width = mWidth;
        bottomLayout.height = mWidth / 25 * 6;
        bottomView.setLayoutParams(bottomLayout);
    }

    @Override
    public void onResume() {

        // Gives the drawer image focus on every resume, before the superclass handler runs.
        drawerIv.setFocusable(true);
        drawerIv.setFocusableInTouchMode(true);
        drawerIv.requestFocus();

        super.onResume();
    }
}
