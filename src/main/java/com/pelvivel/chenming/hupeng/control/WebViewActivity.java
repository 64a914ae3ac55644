/*
 * Shows one of five fixed web pages in a WebView, chosen by the WHAT extra. initView maps "0" to
 * "4" to a title and URL, and the first three URLs also carry the current projectId. The page is
 * loaded with JavaScript on and cache-first loading, and followed links stay inside the same
 * WebView. The back button only finishes the activity.
 */
package com.pelvivel.chenming.hupeng.control;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvivel.chenming.hupeng.BaseActivity;
import com.pelvivel.chenming.hupeng.BaseApplication;
import com.pelvivel.chenming.hupeng.R;
import com.pelvivel.chenming.hupeng.dialog.WaitDialog;
import com.eldetec.android.geek.view.FindViewById;

public class    WebViewActivity extends BaseActivity {
    //获取值的标示
    private String WHAT = "";
    @FindViewById(id = R.id.protocol_webview)
    private WebView protocol_webview;
    private WaitDialog waitDialog;
    private String url;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // The WHAT extra must be present, because initView calls equals on it.
        WHAT = getIntent().getStringExtra("WHAT");
        initBar();
        initView();
        initLitener();
    }

    private void initView() {
        waitDialog = new WaitDialog(mActivity);
        // Only the codes "0" to "4" set a title and URL; for example "1" loads the page with
        // type=security and the current projectId.
        if (WHAT.equals("0")) {
            bar_title.setText("狐朋结伴政策");
            url = "https://api.travelapp.example/share/project_details.htm?type=company&projectId=" + BaseApplication.getInstance().projectId;
        } else if (WHAT.equals("1")) {
            bar_title.setText("狐朋安全政策");
            url = "https://api.travelapp.example/share/project_details.htm?type=security&projectId=" + BaseApplication.getInstance().projectId;
        } else if (WHAT.equals("2")) {
            bar_title.setText("狐朋退订政策");
            url = "https://api.travelapp.example/share/project_details.htm?type=unsubscribe&projectId=" + BaseApplication.getInstance().projectId;
        } else if (WHAT.equals("3")) {
            bar_title.setText("信用分规则");
            url = "https://api.travelapp.example/share/user_credit_score.htm";
        } else if (WHAT.equals("4")) {
            bar_title.setText("注册协议");
            url = "https://api.travelapp.example/share/registration_agreement.htm";
        }
        //加载需要显示的网页
        protocol_webview.loadUrl(url);
        //设置Web视图
        WebSettings webSettings = protocol_webview.getSettings();
        // Enabled so scripted content in the loaded pages runs.
        webSettings.setJavaScriptEnabled(true);

        protocol_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Dismisses the wait dialog once the page reports full progress; dismissing a
                // dialog that is not showing has no effect.
                if (newProgress == 100) {
                    waitDialog.dismiss();
                }
            }
        });
//载入缓存
        protocol_webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Loading the URL in this view and returning true keeps link taps inside this WebView
        // instead of handing them to another app; the parameter url shadows the field.
        protocol_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initLitener() {
        bar_left.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
