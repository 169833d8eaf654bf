/*
 * Activity base whose content sits below a shared title bar: setLYContentView inflates the bar
 * layout, wraps it in an XTActionBar, then inflates the caller's layout into the content
 * container.
 */
package com.seltario.hongbao.base;

import android.view.ViewGroup;

import com.seltario.hongbao.R;

/**
 * 带自定义标题栏的界面基类
 */
public abstract class XTActionBarActivity extends XTBaseActivity {

    /**
     * Null until setLYContentView runs, so getXTActionBar must not be used before that call.
     */
    private XTActionBar mXTActionBar;

    /**
     * 设置界面布局，布局放在标题栏下方
     */
    public void setLYContentView(int layoutResId) {
        setContentView(R.layout.xt_action_bar);
        mXTActionBar = new XTActionBar(this, findViewById(R.id.xt_action_bar));
        getLayoutInflater().inflate(layoutResId, (ViewGroup) findViewById(R.id.xt_content), true);
    }

    public XTActionBar getXTActionBar() {
        return mXTActionBar;
    }
}
