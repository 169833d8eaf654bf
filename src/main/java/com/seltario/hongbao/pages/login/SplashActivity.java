/*
 * Shows a full-screen splash with a server-supplied ad image, then sends the user on to the
 * welcome guide or the home screen. onCreate starts Baidu push and requests the splash picture;
 * however that request ends, gotoLogin arms a 2-second timer. When the timer fires, goLogin loads
 * the saved phone and token into the app's UserToken and posts a message that uiHandler turns into
 * an activity start plus finish. Tapping the ad opens its link in a web view, and the return
 * through onActivityResult resumes the same routing.
 */
package com.seltario.hongbao.pages.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTBaseActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.UserToken;
import com.seltario.hongbao.entitys.SplashEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.pages.homepage.HomeMainActivity;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends XTBaseActivity {

  private final static String TAG = SplashActivity.class.getSimpleName();

  /**
   * Message codes for uiHandler; only HANDLE_GOTO_HOME and HANDLE_GOTO_LOGIN have cases there, and
   * any other code reaches default and does nothing.
   */
  private final static int HANDLE_LOGIN_SUCCESS = 16;
  private final static int HANDLE_GOTO_HOME = 17;
  private final static int HANDLE_GOTO_LOGIN = 18;
  private final static int HANDLE_GOTO_LAUNCH = 19;
  /**
   * Milliseconds the splash stays up after the ad request completes, before goLogin may run.
   */
  private static final int DEFAULT_DELAY_TIME = 2000;

  private String mArgLinkTo;

  private ImageView showImage;

  /**
   * Set once the ad is tapped; the delayed timer checks it so routing happens only once, from
   * onActivityResult, after the web view closes.
   */
  private boolean isClick = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The window feature and fullscreen flags go before setContentView, because Android rejects
    // requestWindowFeature once content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
    this.getIntent().getExtras();
    setContentView(R.layout.splash_activity);
    PushManager.startWork(getApplicationContext(),
        PushConstants.LOGIN_TYPE_API_KEY, "YOUR_BAIDU_PUSH_API_KEY");
    showImage = (ImageView) findViewById(R.id.url_image);
    setImage();
  }

  /**
   * 加载启动广告图片
   */
  private void setImage() {
    // The parameters are built from an empty map, and both listeners end in gotoLogin, so the
    // 2-second delay counts from the server's reply or failure, not from onCreate.
    GsonRequest<SplashEntity> request = new GsonRequest<SplashEntity>(Method.POST,
        BizConstants.GET_SPLASH_URL, SplashEntity.class,
        new Response.Listener<SplashEntity>() {

          @Override
          public void onResponse(SplashEntity response) {
            setMyImage(BizConstants.IMAGE_URL + response.getPicData().getPicPath());
            final String picURL = response.getPicData().getPicUrl();
            if (!TextUtils.isEmpty(picURL)) {
              // The path is cached only when the ad has a link, but picPath is written every time,
              // so after a reply with no link an earlier cached image can still show, just without
              // a tap target.
              putString("splashImage", response.getPicData().getPicPath());
            }
            putString("picPath", picURL);
            showImage.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                isClick = true;
                Bundle bundle = new Bundle();
                bundle.putString("params", picURL);
                startActivityForResult(CommonWebViewActivity.class, bundle, 0);
              }
            });
            gotoLogin();

          }
        }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // 请求失败时使用缓存的广告图片
        String imageUrl = getString("splashImage", null);

        // Fallback: with no cached path the splash stays blank; a cached image is made tappable
        // only when the cached link is non-empty.
        final String picUrl = getString("picPath", null);
        if (!TextUtils.isEmpty(imageUrl)) {
          setMyImage(BizConstants.IMAGE_URL + imageUrl);
          if (!TextUtils.isEmpty(picUrl)) {
            showImage.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                isClick = true;
                Bundle bundle = new Bundle();
                bundle.putString("params", picUrl);
                startActivityForResult(CommonWebViewActivity.class, bundle, 0);
              }
            });
          }
        }
        gotoLogin();
      }

    }) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = new HashMap<String, String>();
        RequestParamsWrapper paramsWrapper =
            new RequestParamsWrapper(params, params, false);
        return paramsWrapper.getParams();
      }
    };

    performRequest(request);

  }

  @Override
  protected void onDestroy() {
    // A splash closed with Back before its delay ran opens nothing afterwards.
    uiHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * 延时后跳转到登录界面（未点击广告时）
   */
  private void gotoLogin() {
    // Posted on uiHandler, so the removeCallbacksAndMessages call in onDestroy also cancels this
    // pending run.
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (!isClick) {
          goLogin();
        }
      }
    }, DEFAULT_DELAY_TIME);

  }

  private void goLogin() {
    String spPhone = getString("loginPhone", null);
    String spToken = getString("loginToken", null);
    UserToken userToken = new UserToken(spToken, spPhone);
    MyApplication.getInstance().setUserToken(userToken);
    // The login route is taken only when both values are empty; a saved phone without a token, or
    // the reverse, still goes home. The UserToken above is set even when both are null.
    if (TextUtils.isEmpty(spPhone) && TextUtils.isEmpty(spToken)) {
      uiHandler.sendEmptyMessage(HANDLE_GOTO_LOGIN);
    } else {
      uiHandler.sendEmptyMessage(HANDLE_GOTO_HOME);
    }
  }

  //处理启动广告图片
  public void setMyImage(String url) {

    // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving memory for the
    // full-screen bitmap at the cost of alpha.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象

    // loadImage decodes without binding a view; the bitmap is pushed into showImage in the
    // completion callback, and a failed load leaves the view unchanged.
    ImageLoader.getInstance().loadImage(url, options,
        new SimpleImageLoadingListener() {

          @Override
          public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
            showImage.setImageBitmap(loadedImage);

          }

        });
  }

  @Override
  public String setTag() {
    return TAG;
  }

  /**
   * The isFirstRun_welcome flag defaults to true, so when it was never stored the user goes to
   * NavigationActivity; otherwise straight to HomeMainActivity.
   */
  private void gotoLoginActivity(Bundle args) {
    boolean isFirstRun = getBoolean("isFirstRun_welcome", true);
    if (isFirstRun) {
      startActivity(NavigationActivity.class, args);
      finish();
    } else {
      startActivity(HomeMainActivity.class, args);
      finish();
    }

  }

  private void gotoLaunchActivity(Bundle args) {
  }

  @Override
  protected void onNetStateChanged(boolean netState) {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Returning from the ad web view with any result code resumes the normal routing that isClick
    // held back.
    goLogin();
  }

  private Handler uiHandler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case HANDLE_GOTO_HOME:
          startActivity(HomeMainActivity.class, null);
          finish();
          break;

        case HANDLE_GOTO_LOGIN:
          // Message.getData creates an empty Bundle when none was attached, as with
          // sendEmptyMessage, so gotoLoginActivity never gets null here.
          Bundle data = msg.getData();
          gotoLoginActivity(data);
          break;
        default:
          break;
      }
      return false;
    }

  });
}
