/*
 * Runs the launch flow in Robolectric: SplashActivity first stores an ad picture path in its
 * config, then after a delay opens either the first-run guide, which leads through
 * AnimShowActivity to LoginActivity, or HomeMainActivity when a login is saved. The tests advance
 * the main looper's clock with idleFor instead of sleeping, so each delay is simulated.
 */
package com.seltario.hongbao;

import android.os.Looper;

import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.login.AnimShowActivity;
import com.seltario.hongbao.pages.login.LoginActivity;
import com.seltario.hongbao.pages.login.NavigationActivity;
import com.seltario.hongbao.pages.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, from the splash ad to the guide and the login, or Home with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    @Test
    public void firstRunShowsAdThenGuideThenLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash counts as ready only once picPath is saved, which the tests take as the sign
        // its ad reply has come back.
        waitUntil(() -> splash.getConfig().getString("picPath", null) != null);
        assertTrue(splash.findViewById(R.id.url_image).hasOnClickListeners());
        // Three simulated seconds carry the clock past the splash delay, after which the guide
        // should have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        NavigationActivity guide = follow(NavigationActivity.class);
        guide.findViewById(R.id.navigation_start_btn).performClick();
        // Pressing start clears the first-run flag, so a later launch would skip the guide.
        assertFalse(guide.getConfig().getBoolean("isFirstRun_welcome", true));
        follow(AnimShowActivity.class);
        // Five simulated seconds outlast the animation screen, which then opens the login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        follow(LoginActivity.class);
    }

    /** Back on the splash before its delay ends leaves the app: nothing opens afterwards. */
    @Test
    public void backOnSplashOpensNothing() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        waitUntil(() -> c.get().getConfig().getString("picPath", null) != null);
        c.get().onBackPressed();
        // Tearing the splash down after back has to cancel its pending delayed start; idling past
        // the delay then shows no activity was started.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void savedLoginGoesHome() {
        loginAs("13900000001");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> splash.getConfig().getString("picPath", null) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(HomeMainActivity.class);
        // The saved login is still the application's user token after reaching Home.
        assertEquals("13900000001", MyApplication.getInstance().getUserToken().getPhone());
    }
}
