/*
 * Template screen: it sets the main layout, gives the action bar a fixed title and then calls an
 * empty server-loading hook.
 */
package com.seltario.hongbao.pages;

import android.os.Bundle;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;

public class ExampleActivity extends XTActionBarActivity {

    private static final String TAG = "ExampleActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();


        setLYContentView(R.layout.main_activity);
        initView();
        obtainDataFromServer();
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("例子");
    }

    /**
     * Called once from onCreate after the layout and title are set; its body is empty.
     */
    private void obtainDataFromServer() {

    }
}
