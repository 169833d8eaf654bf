/*
 * Shows a web page whose URL comes from the params extra, with JavaScript on and every link kept
 * in the same WebView. A progress dialog stays up until loading reaches 100, and the page title
 * replaces the action bar title. The commonInt extra picks the page kind. Any value outside the
 * five request constants adds a share button, unless the advertising extra is 1000. The button
 * shares the URL for a logged-in user and opens login otherwise.
 */
package com.seltario.hongbao.pages;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.pages.login.LoginActivity;
import com.seltario.hongbao.utils.ShareUtil;

public class CommonWebViewActivity extends XTActionBarActivity {

    /**
     * Values of the commonInt extra; these five show the page without a share button.
     */
    public static final int REQUEST_MESSAGE = 0x111;    //消息
    public static final int REQUEST_GNJS = 0x112;    //功能介绍
    public static final int REQUEST_CJWT = 0x113;    //常见问题
    public static final int REQUEST_FWTK = 0x114;    //服务条款
    public static final int REQUEST_FFXY = 0x115;    //防蹭吃协议
    private static final String TAG = "CommonWebViewActivity";

    private int requestCode;
    private String picUrl;
    private WebView mWebView;
    /**
     * Index from the advertising extra: 1000 hides the share button, and any other value plus one
     * names the share entry.
     */
    private int advertisingIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            picUrl = bundle.getString("params");
            // getInt gives 0 for a missing extra, which matches no request constant and so falls
            // to the default branch.
            requestCode = bundle.getInt("commonInt");
            advertisingIndex = bundle.getInt("advertising");
        }
        setLYContentView(R.layout.common_web_view_activity);
        // Runs after the extras are read, since initView branches on requestCode and
        // advertisingIndex.
        initView();
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.loadUrl(picUrl);
        // Dismissed by onProgressChanged once loading reaches 100.
        showProgressDialog(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL here keeps every link inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    removeProgressDialog();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                getXTActionBar().setTitleText(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        switch (requestCode) {
            case REQUEST_MESSAGE:
                break;
            case REQUEST_GNJS:
                break;
            case REQUEST_CJWT:
                break;
            case REQUEST_FWTK:
                break;
            case REQUEST_FFXY:
                break;
            default:
                if (advertisingIndex != 1000) {
                    ImageView shareIC = new ImageView(this);
                    shareIC.setImageResource(R.drawable.share_ic);
                    shareIC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UserToken userToken = MyApplication.getInstance().getUserToken();
                            if (userToken.getToken() != null) {
                                // The share key is built from the index, e.g. index 2 gives
                                // advertisementShare3; with no token the login screen opens for a
                                // result.
                                ShareUtil.openShare(CommonWebViewActivity.this, "advertisementShare" + (advertisingIndex + 1), picUrl);
                            } else {
                                startActivityForResult(LoginActivity.class, null, 0);
                            }
                        }
                    });
                    getXTActionBar().addRightView(shareIC);
                }
                break;
        }
    }
}
