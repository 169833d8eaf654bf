/*
 * Auto-advancing image pager with a row of dot indicators. setImageResources stops the timer,
 * rebuilds one ImageView and one dot per URL, lets the listener load each image and handle taps,
 * installs a fresh adapter and starts the timer. A Handler posts mCycleRunnable every CYCLE_DELAY
 * milliseconds to move to the next page, wrapping to the first. Each page change repaints the dots
 * and restarts the timer, and detaching from the window cancels it.
 */
package com.seltario.hongbao.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告图片轮播：每个地址一个ImageView，自动翻页，底部显示圆点指示器
 */
public class ImageCycleView extends FrameLayout {

    /** 自动翻页间隔 */
    private static final int CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Views for the current URL list; its size drives the wrap-around and decides whether the
     * timer runs.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private Handler mHandler = new Handler();

    private Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // The modulo wraps the last page back to 0, so with 3 images page 2 goes to 0. This
            // runnable is posted only with two or more images, so the size here is never 0.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots are centered horizontally and sit 8 dp above the bottom edge.
        dotParams.bottomMargin = dp(8);
        addView(mDotLayout, dotParams);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                // 手动或自动翻页后重新计时
                startCycle();
            }
        });
    }

    /**
     * 设置图片地址并重新生成所有页面
     *
     * @param imageUrlList 图片地址
     * @param listener     加载图片和点击的回调
     */
    public void setImageResources(ArrayList<String> imageUrlList, final ImageCycleViewListener listener) {
        // Stops the timer before the lists are cleared, so no advance fires against a half-rebuilt
        // pager.
        mHandler.removeCallbacks(mCycleRunnable);
        mImageViews.clear();
        mDotLayout.removeAllViews();
        for (int i = 0; i < imageUrlList.size(); i++) {
            // Captures the loop index for each view, so the tap callback reports the data index.
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onImageClick(position, v);
                }
            });
            mImageViews.add(imageView);
            // The listener does the image loading; this view only supplies the target ImageView.
            listener.displayImage(imageUrlList.get(i), imageView);

            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            mDotLayout.addView(dot, lp);
        }
        // The adapter receives its own copy of the list, so a later rebuild that clears
        // mImageViews does not change the pages of the adapter already installed.
        mViewPager.setAdapter(new CyclePagerAdapter(new ArrayList<ImageView>(mImageViews)));
        mViewPager.setCurrentItem(0);
        // The dots and the timer are set here directly rather than relying on a page-change
        // callback for page 0.
        selectDot(0);
        startCycle();
    }

    private void startCycle() {
        // Removing before posting keeps at most one advance pending; with zero or one image
        // nothing is posted.
        mHandler.removeCallbacks(mCycleRunnable);
        if (mImageViews.size() > 1) {
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            // Each dot gets a new oval drawable, white at the selected index and gray everywhere
            // else.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.GRAY);
            mDotLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    private int dp(int value) {
        // Rounds the same way as DensityUtil.dp2px: 6 dp at density 2 is 12.5, which casts to 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending advance so the Handler stops paging once the view leaves the window.
        mHandler.removeCallbacks(mCycleRunnable);
    }

    /**
     * Adapter over a fixed list of views: each page view is its own key and is added to or removed
     * from the pager as pages are created or destroyed.
     */
    private static class CyclePagerAdapter extends PagerAdapter {
        private List<ImageView> views;

        CyclePagerAdapter(List<ImageView> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 轮播回调
     */
    public interface ImageCycleViewListener {
        /**
         * 加载图片
         */
        void displayImage(String imageURL, ImageView imageView);

        /**
         * 点击图片，position为数据下标
         */
        void onImageClick(int position, View imageView);
    }
}
