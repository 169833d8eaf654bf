/*
 * First-run guide: a pager shows one centered text page per PAGES entry, and a start button
 * appears only on the last page. Tapping the button stores false under 'isFirstRun_welcome'
 * through the base activity, opens AnimShowActivity and finishes this screen.
 */
package com.seltario.hongbao.pages.login;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTBaseActivity;

/**
 * 首次启动引导页。最后一页的按钮记下已看过引导，然后进入 AnimShowActivity（动画后进入登录页）。
 */
public class NavigationActivity extends XTBaseActivity {
    private static final String TAG = "NavigationActivity";

    /**
     * 每页一段文字，最后一页显示开始按钮
     */
    private static final String[] PAGES = {
            "加油卡充值\n随时随地为油卡充值",
            "加油红包\n领取红包，充值更优惠",
            "违章查询\n车辆违章一查便知"
    };

    private ViewPager mViewPager;
    private Button mStartBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so they come ahead of both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_activity);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.navigation_pager);
        mStartBtn = (Button) findViewById(R.id.navigation_start_btn);
        // Pages are plain TextViews built on demand from PAGES, and the page count follows the
        // array length, so adding an entry adds a page.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity check is
                // enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(NavigationActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setTextColor(getResources().getColor(android.R.color.black));
                page.setText(PAGES[position]);
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes a page once it leaves the pager's kept range; instantiateItem rebuilds
                // it if the user swipes back.
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The button shows only at the last index, so with three pages only position 2
                // shows it. The initial visibility comes from the layout, because onPageSelected
                // is not called for the first page.
                mStartBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记下已看过引导，SplashActivity 下次直接进入首页
                putBoolean("isFirstRun_welcome", false);
                startActivity(AnimShowActivity.class, null);
                // Finishing removes the guide from the back stack, so Back does not return to it.
                finish();
            }
        });
    }

    @Override
    public String setTag() {
        return TAG;
    }
}
