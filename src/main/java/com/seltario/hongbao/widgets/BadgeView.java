/*
 * Wraps a target view so that a small rounded text label can sit over one of its corners. The
 * constructor styles the label, starts it hidden and swaps the target out of its parent for a
 * FrameLayout that takes the same index and layout params, holding the target and then the badge.
 * setBadgePosition moves the badge within that frame, and show and hide toggle its visibility.
 */
package com.seltario.hongbao.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标view上的数字。
 * The target must already have a parent: it is replaced there by a FrameLayout that holds the
 * target and the badge, so the badge is drawn over the target's corner.
 */
public class BadgeView extends TextView {

    /**
     * Shared background drawable that setBadgeBackgroundColor recolors and reassigns.
     */
    private GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // The corner radius and side padding are in dp scaled by density: 8 dp at density 2
        // becomes a 16 px radius.
        background.setCornerRadius(8 * density);
        setBadgeBackgroundColor(Color.RED);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setVisibility(GONE);

        // 用FrameLayout替换目标view，目标和角标放在里面
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and layout params are captured before removal, so the container takes the
        // target's exact slot and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, lp);
        // The target fills the frame, and the badge is added after it, so the badge draws on top.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * 角标位置：1 左上，2 右上，3 左下，4 右下
     */
    public void setBadgePosition(int position) {
        int gravity;
        switch (position) {
            case 1:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case 4:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            // Any value other than 1, 3 or 4, including 2, falls back to top-right, the same
            // gravity the constructor uses.
            default:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
        }
        // The cast holds because the constructor added the badge to the FrameLayout with
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = gravity;
        setLayoutParams(lp);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        setBackgroundDrawable(background);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
