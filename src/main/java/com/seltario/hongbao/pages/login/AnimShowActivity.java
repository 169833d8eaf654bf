/*
 * Splash screen that plays one animation on a single image and then opens the login screen.
 */
package com.seltario.hongbao.pages.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.seltario.hongbao.R;

public class AnimShowActivity extends Activity {
    private static final int RUNNABLE_TIME = 3500;

    private static final int MESSAGE_CALL = 0X01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anim_show_activity);
        ImageView mShowView = (ImageView) findViewById(R.id.shouw_image);
        Animation animation = AnimationUtils.loadAnimation
                (this, R.anim.login_show_anim);
        // Keeps the image at the animation's final frame instead of snapping back before the next
        // screen appears.
        animation.setFillAfter(true);
        mShowView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startActivity(new Intent(AnimShowActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
