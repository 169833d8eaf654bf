/*
 * Draws the view's text itself once init has measured it, starting at the right edge; after
 * startScroll each draw moves it left by speed pixels and asks for another draw, so it keeps
 * scrolling while the view is drawn. Before init the normal TextView drawing runs.
 */
package com.seltario.hongbao.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯：文字从右向左滚动
 */
public class RunTextView extends TextView {

    /** 每帧移动的距离 */
    private float speed = 1f;
    /** 文字宽度 */
    private float textLength;
    /** 文字重新开始的位置（view宽度） */
    private float viewWidth;
    /** 当前文字的x坐标 */
    private float x;
    private String text = "";
    private boolean isStarting = false;
    private boolean isInit = false;

    public RunTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * 初始化数据，可重复调用；会重新读取getText()
     *
     * @param width 屏幕宽度，view还没有宽度时使用
     */
    public void init(int width) {
        text = getText().toString();
        textLength = getPaint().measureText(text);
        viewWidth = getWidth() > 0 ? getWidth() : width;
        x = viewWidth;
        isInit = true;
        invalidate();
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        isStarting = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isInit) {
            super.onDraw(canvas);
            return;
        }
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        // Centres the text vertically: ascent is negative, so with height 40, ascent -12 and
        // descent 3 the baseline is (40 - 3 + 12) / 2 = 24.5.
        float y = (getHeight() - paint.descent() - paint.ascent()) / 2;
        canvas.drawText(text, x, y, paint);
        if (isStarting) {
            x -= speed;
            // Resets only when the whole text is past the left edge; for text 200 wide that is
            // once x drops below -200.
            if (x < -textLength) {
                x = getWidth() > 0 ? getWidth() : viewWidth;
            }
            invalidate();
        }
    }
}
