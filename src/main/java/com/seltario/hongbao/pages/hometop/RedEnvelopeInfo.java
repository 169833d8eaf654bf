/*
 * Shows, inside a WebView, the page whose URL the caller passed under the "params" extra.
 * JavaScript is enabled, and any link followed in the page loads in the same WebView. A progress
 * dialog stays up until loading reaches 100. The page title replaces the action bar title. A share
 * icon in the action bar passes the same URL to ShareUtil.
 */
package com.seltario.hongbao.pages.hometop;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.utils.ShareUtil;

/**
 * 红包详情
 */

public class RedEnvelopeInfo extends XTActionBarActivity {
    private static final String TAG = "RedEnvelopeInfo";
    private WebView mWebView;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if(extras !=null){
            // url stays null when the activity is started without extras. The share button also
            // uses it.
            url = extras.getString("params");
        }
        setLYContentView(R.layout.common_web_view_activity);
        initView();
        mWebView = (WebView)findViewById(R.id.webView);
        mWebView.loadUrl(url);
        showProgressDialog(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog opened after loadUrl is dismissed only once progress reports 100.
                if(newProgress == 100){
                    removeProgressDialog();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title replaces the "红包详情" title set in initView.
                getXTActionBar().setTitleText(title);
                super.onReceivedTitle(view, title);
            }
        });
        obtainDataFromServer();
    }

    @Override
    public String setTag() {
        return TAG;
    }
    private void initView() {
        getXTActionBar().setTitleText("红包详情");
        ImageView shareImg = new ImageView(this);
        shareImg.setImageResource(R.drawable.share_ic);
        shareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtil.openShare(RedEnvelopeInfo.this, "redPacketDetailShare", url);
            }
        });
        getXTActionBar().addRightView(shareImg);
    }


    private void obtainDataFromServer() {

    }
}
