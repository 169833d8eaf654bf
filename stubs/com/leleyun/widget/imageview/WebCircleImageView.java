// Stand-in for com.leleyun.widget.imageview.WebCircleImageView: a round ImageView that hands URL loading
// to Universal Image Loader, showing the default image while loading and on failure.
package com.leleyun.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WebCircleImageView extends ImageView {

    private int defaultImageResId;
    private Path path = new Path();

    public WebCircleImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        // clipPath needs software drawing below API 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setDefaultImageResId(int resId) {
        defaultImageResId = resId;
        setImageResource(resId);
    }

    public void setImageUrl(String url) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId)
                .showImageOnFail(defaultImageResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, this, options);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
