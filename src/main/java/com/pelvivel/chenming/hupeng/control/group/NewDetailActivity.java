/*
 * Shows one activity's detail page in a WebView, built from the id and other extras that the list
 * page puts in the starting Intent. onCreate reads the extras first because acknowledgeAct and
 * initView both use id, and initView uses projectId to decide whether the route button is shown.
 * The page URL carries the cached user's access token and the share URL does not. The top-bar
 * share icon opens a reused ShareDialog, and the route button opens RouteDetailActivity.
 */
package com.pelvivel.chenming.hupeng.control.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.bo.NewResultCallBack;
import com.pelvivel.chenming.hupeng.bo.UserBo;
import com.pelvivel.chenming.hupeng.cahce.UserCache;
import com.pelvivel.chenming.hupeng.dialog.ShareDialog;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.pelvivel.chenming.hupeng.entity.User;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.view.FindViewById;

/**
 * "精彩活动" 详情页
 */

public class NewDetailActivity extends BaseActivity {
    @FindViewById(id = R.id.protocol_webview)
    private WebView protocol_webview;

    @FindViewById(id = R.id.btn_route)
    private Button btn_route;

    private WaitDialog waitDialog;
    /**
     * Activity id from the Intent, used in both URLs, in the acknowledgement call and in the share
     * dialog.
     */
    private String id = "";
    /**
     * Null when the list row had no project id, and in that case btn_route stays hidden.
     */
    private String projectId;
    private String share;
    private String theme;
    private String otherTheme;
    /**
     * Carries the access token; shareUrl leaves it out.
     */
    private String pageUrl;
    private String shareUrl;
    private User user;

    private ShareDialog shareDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Extras are read before acknowledgeAct and initView run, since both depend on id and
        // projectId.
        id = getIntent().getStringExtra("id");
        projectId = getIntent().getStringExtra("projectId");
        share = getIntent().getStringExtra("share");
        theme = getIntent().getStringExtra("theme");
        otherTheme = getIntent().getStringExtra("otherTheme");
        initBar();

        acknowledgeAct();
        initView();
        initData();
        initLitener();
    }

    private void initData() {

    }

    private void initView() {
        if (TextUtils.isEmpty(projectId)){
            btn_route.setVisibility(View.GONE);
        }else {
            btn_route.setVisibility(View.VISIBLE);
        }

        // user must be non-null here, because its access token is read to build pageUrl.
        user = UserCache.getUser();
        bar_title.setText("详情");
        bar_right.setVisibility(View.GONE);
        img_right.setImageResource(R.mipmap.ic_share);
        img_right.setVisibility(View.VISIBLE);
        waitDialog = new WaitDialog(mActivity);
        WebSettings webSettings = protocol_webview.getSettings();
        //允许使用JS
        webSettings.setJavaScriptEnabled(true);

        pageUrl = "https://api.app.example/message_management/details.htm?" +
                "accessToken=" + user.getAccessToken() +
                "&id=" + id;
        shareUrl = "https://api.app.example/message_management/details.htm?" +
                "id=" + id;

        protocol_webview.loadUrl(pageUrl);
        // Shows the wait dialog while the page loads and dismisses it once progress reaches 100.
        protocol_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                //增加加载动画
                if (newProgress == 100) {
                    waitDialog.dismiss();
                } else {
                    waitDialog.show();
                }
            }
        });
        //缓存机制，优先读缓存
        protocol_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //点击超链接还是在当前页面，不另外打开新页面
        protocol_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link into this same WebView and returns true, so navigation stays
                // inside the page instead of passing to another app.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void acknowledgeAct() {
        // Reports that the user opened this activity; the result is used only on failure, when the
        // error is printed.
        UserBo.iknowAct(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int what, Result result) {
                if (!result.isSuccess()) {
                    result.printErrorMsg();
                }
            }
        });

    }

    private void initLitener() {
        bar_left.setOnClickListener(clickListener);
        img_right.setOnClickListener(clickListener);
        btn_route.setOnClickListener(clickListener);
    }



    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bar_left:
                    finish();
                    break;
                case R.id.img_right:
                    // Created on the first tap and reused afterwards, with its id and share
                    // parameters set again on every tap.
                    if (shareDialog == null) {
                        shareDialog = new ShareDialog(mActivity);
                    }
                    shareDialog.setId(id);
                    // The shared link is shareUrl with flag=y appended, never the token-bearing
                    // pageUrl.
                    shareDialog.shareParams(theme, otherTheme, share, shareUrl + "&flag=y");
                    shareDialog.show();
                    break;
                case R.id.btn_route:
                    // Reachable only when projectId is non-empty, because btn_route is hidden
                    // otherwise.
                    Intent intent = new Intent(mActivity, RouteDetailActivity.class);
                    intent.putExtra("projectId", projectId);
                    startActivity(intent);
                    break;
            }
        }
    };
}
