/*
 * Clips an ImageView's drawing to a circle centered in the view with a radius of half the smaller
 * side, so a 100 by 60 view shows a circle 60 pixels across.
 */
package com.seltario.hongbao.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把设置的图片裁成圆形显示
 */
public class CircleImage extends ImageView {

    private Path path = new Path();

    public CircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // clipPath在API 18以下不支持硬件加速
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so that size changes are picked up. save and restore
        // confine the clip to this view's own drawing.
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
