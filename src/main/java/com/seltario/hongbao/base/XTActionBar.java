/*
 * Wraps an already-inflated title bar: it finds the title text and the left and right containers
 * by id. By default, a click on the left container finishes the owning activity. Callers then set
 * the title, append views on the right, swap the left content, or replace the left click handler.
 */
package com.seltario.hongbao.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.seltario.hongbao.R;

/**
 * 自定义标题栏：左边返回（默认关闭界面）、中间标题、右边按钮容器
 */
public class XTActionBar {

    private TextView mTitleText;
    private ViewGroup mLeftLayout;
    private ViewGroup mRightLayout;

    public XTActionBar(final Activity activity, View actionBar) {
        mTitleText = (TextView) actionBar.findViewById(R.id.xt_title);
        mLeftLayout = (ViewGroup) actionBar.findViewById(R.id.xt_left);
        mRightLayout = (ViewGroup) actionBar.findViewById(R.id.xt_right);
        // Default back behaviour; setLeftOnClickListener replaces this listener rather than adding
        // to it.
        mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public void setTitleText(String title) {
        mTitleText.setText(title);
    }

    /**
     * 右边添加控件（立即加入标题栏）
     */
    public void addRightView(View view) {
        // Resource id 0 clears the background, so buttons added on the right show no default
        // button frame.
        if (view instanceof Button) {
            // 去掉按钮默认背景
            view.setBackgroundResource(0);
        }
        mRightLayout.addView(view);
    }

    /**
     * 替换左边控件
     *
     * @param view    新的左边控件
     * @param padding 左边距（dp）
     * @param replace 是否移除默认的返回控件
     */
    public void setLeftView(View view, int padding, boolean replace) {
        // When replace is false, the new view is appended after the existing default back control.
        if (replace) {
            mLeftLayout.removeAllViews();
        }
        // Converts dp to px and rounds to nearest; for example, padding 5 at density 1.5 gives 7.5
        // + 0.5 = 8 px.
        int px = (int) (padding * view.getResources().getDisplayMetrics().density + 0.5f);
        // Only the left padding changes; top, right and bottom padding are kept.
        mLeftLayout.setPadding(px, mLeftLayout.getPaddingTop(), mLeftLayout.getPaddingRight(),
                mLeftLayout.getPaddingBottom());
        mLeftLayout.addView(view);
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        mLeftLayout.setOnClickListener(listener);
    }
}
