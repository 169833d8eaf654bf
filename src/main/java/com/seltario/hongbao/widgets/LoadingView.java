/*
 * Provides a full-frame overlay that shows a loading screen. On construction it consumes every
 * touch, so views beneath it get none. It then inflates the loading layout, which has a rotating
 * outer ring, an inner image and a message line, and adds it as a child. The message falls back to
 * a default when the given text is null or empty. The background can be switched between white and
 * a translucent resource color. A ReloadListener can be stored and read back by callers.
 */
package com.seltario.hongbao.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltario.hongbao.R;

public class LoadingView extends FrameLayout {

    private final String TAG = LoadingView.class.getName();
    private Activity activity;
    // 布局格式
    private LinearLayout windowView;
    // 正在加载
    private View loadingView;
    // loadingView 上的加载文字
    private TextView messageView;
    // 加载markView
    private ImageView loadout;
    private ImageView loadin;

    private Animation show;
    private String defaultMessage = "请稍等...";

    private View CheckingView;
    private View noresultview;
    private View connectionisbadview;

    private ReloadListener reloadListener;

    public LoadingView(Activity activity, String loadingMessages) {
        super(activity);
        this.activity = activity;
        // The default changes only for non-empty text. defaultMessage is read by
        // setLoadingMessage, and only when that method gets null or empty text.
        if (null != loadingMessages && loadingMessages.length() > 0)
            defaultMessage = loadingMessages;
        initLoadingView(activity);
    }


    public ReloadListener getReloadListener() {
        return reloadListener;
    }

    public void setReloadListener(ReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    private void initLoadingView(Context context) {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch as consumed, so nothing behind the overlay
                // reacts while it is shown.
                return true;
            }
        });
        //默认显示正在加载界面
        loadingView();
    }

    public void setLoadingMessage(String loadingMessage) {
        // messageView is assigned by loadingView, which the constructor runs, so this works on any
        // constructed instance. Null or "" both restore defaultMessage.
        if (null != loadingMessage && loadingMessage.length() > 0) {
            messageView.setText(loadingMessage);
        } else {
            messageView.setText(defaultMessage);
        }
    }

    /**
     * @param type true时白色背景 false表示默认背景
     */
    public void setLoadingViewType(boolean type) {
        // loadingView is set during construction; the check only guards against calls before that.
        if (loadingView != null) {
            if (type) {
                loadingView.setBackgroundColor(Color.WHITE);
            } else {
                loadingView.setBackgroundColor(getResources().getColor(R.color.default_layout_bg_color_alpha));
            }
        }
    }


    /**
     * 加载界面
     */
    public void loadingView() {
        // Each call inflates a new layout, adds it as another child and repoints the fields at it,
        // so calling it again stacks a second loading layer.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.loading_view, null);
        //外部转圈
        loadout = (ImageView) loadingView.findViewById(R.id.load_out);
        //内部logo图片
        loadin = (ImageView) loadingView.findViewById(R.id.load_in);
        //设置文字
        messageView = (TextView) loadingView.findViewById(R.id.loading_view_text);
        // 加载动画
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_loadview_rotate);
        // 使用ImageView显示动画
        loadout.setAnimation(anim);
        // The loading layout fills the whole frame, so the touch-consuming overlay covers its
        // entire area.
        addView(loadingView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }

    /**
     * 手动刷新页面的监听
     */
    public interface ReloadListener {
        public void reloadData();

        public void checkingNet();

        public void toUpdateUserInfo();//处理需改变当前界面业务处理
    }
}
