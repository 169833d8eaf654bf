/*
 * Runs a share flow: openShare stores its arguments in static fields, shows a progress dialog and
 * asks the server for the share text of the given code. On a reply, the title, link, text and
 * image are copied into static fields. QQ, QZone, WeChat, WeChat Moments and Sina are then
 * registered with those values, per-platform content is set on the shared UMSocialService, and a
 * CustomShareBoard opens at the bottom of the activity. Because all state is static, a second
 * openShare before the reply arrives overwrites the activity, code and fallback link the first one
 * will use.
 */
package com.seltario.hongbao.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.ShareTextEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.widgets.CustomShareBoard;

import java.util.HashMap;
import java.util.Map;

public class ShareUtil {


  private static String url = null;
  private static String content = null;
  private static String title = null;
  private static String image = null;
  private static Activity activity;

  private static String type = null;

  private static String shareIntroduction = null;
  private static String pathUrl = null;

  private static SweetAlertDialog mProgressDialog;

  /**
   * One controller for the whole class, so every share sets its handlers and media on the same
   * instance.
   */
  final private static UMSocialService mController =
      UMServiceFactory.getUMSocialService("com.umeng.soexample");

  /**
   * fallbackUrl is the fallback link for share codes that accept one. buttonType is sent to the server as
   * shareCode.
   */
  public static void openShare(Activity act, String buttonType, String fallbackUrl) {
    activity = act;
    type = buttonType;

    pathUrl = fallbackUrl;
    getShareText();
  }

  private static void showDialog() {

    mProgressDialog = new SweetAlertDialog(activity, SweetAlertDialog.PROGRESS_TYPE);
    mProgressDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
    mProgressDialog.setTitleText("请稍后...");
    mProgressDialog.show();
  }

  /**
   * 获取分享文案并弹出分享面板
   */
  private static void getShareText() {

    showDialog();

    GsonRequest<ShareTextEntity> gsonRequest =
        new GsonRequest<ShareTextEntity>(Method.POST,
            BizConstants.GET_SHARE_TEXT_URL, ShareTextEntity.class,
            new Response.Listener<ShareTextEntity>() {
              @Override
              public void onResponse(ShareTextEntity response) {

                if (response != null) {
                  title = response.getShareTitle();
                  // Only redPacketDetailShare, or codes containing advertisementShare, fall back
                  // to pathUrl when the server link is empty. For example, code
                  // "advertisementShare_home" with an empty shareUrl uses the link passed to
                  // openShare, while any other code keeps the server link even if it is empty.
                  if (response.getShareCode().equals("redPacketDetailShare") || response.getShareCode().contains("advertisementShare")) {
                    if (!TextUtils.isEmpty(response.getShareUrl())) {
                      url = response.getShareUrl();
                    } else {
                      url = pathUrl;
                    }
                  } else {
                    url = response.getShareUrl();
                  }

                  content = response.getShareContent();
                  shareIntroduction = response.getShareIntroduction();
                  image = response.getShareImg();
                  // Handlers are configured before content, so both carry the link and title just
                  // read; each reads the static fields at call time.
                  configPlatforms();
                  setShareContent();

                  CustomShareBoard shareBoard =
                      new CustomShareBoard(activity, response.getIsAward(), response.getShareCode());
                  shareBoard.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0,
                      0);
                }
                // Dismissed even when the response is null, in which case no board appears.
                mProgressDialog.dismiss();
              }
            }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError error) {
            // The dialog is dismissed first, then the error is shown through the activity, which
            // must be an XTActionBarActivity or the cast throws.
            mProgressDialog.dismiss();
            ((XTActionBarActivity) activity).onShowErrorView(error);
          }

        }) {

          @Override
          protected Map<String, String> getParams() throws AuthFailureError {

            Map<String, String> params = new HashMap<String, String>();

            params.put("shareCode", type);

            RequestParamsWrapper paramsWrapper = new RequestParamsWrapper(params, null, true);

            return paramsWrapper.getParams();
          }
        };

    // Added straight to the application's Volley queue, which delivers the reply on the main
    // thread.
    MyApplication.getInstance().getRequestQueue().add(gsonRequest);

  }

  private static void configPlatforms(){
    Log.d("ShareUtil", "URL:" + url);
    // closeToast turns off the SDK's own toast messages for this controller.
    mController.getConfig().closeToast();

    addQQPlatform();
    addWXPlatform();
    setSinaPlatform();

  }

  private static void addWXPlatform(){
    // 添加微信平台
    String appId = "YOUR_WEIXIN_APP_ID";
    String appSecret = "YOUR_WEIXIN_APP_SECRET";
    UMWXHandler wxHandler = new UMWXHandler(activity, appId,
        appSecret);

    wxHandler.setTargetUrl(url);
    wxHandler.setTitle(title);
    wxHandler.showCompressToast(true);

    wxHandler.addToSocialSDK();

    // 添加微信朋友圈
    UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId, appSecret);
    wxCircleHandler.setTargetUrl(url);
    wxCircleHandler.setTitle(title);
    wxCircleHandler.setToCircle(true);
    wxCircleHandler.addToSocialSDK();
  }

  private static void addQQPlatform(){
    // 添加QQ支持, 并且设置QQ分享内容的target url
    String appId = "YOUR_QQ_APP_ID";
    String appKey = "YOUR_QQ_APP_KEY";
    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity,
        appId, appKey);
    qqSsoHandler.setTargetUrl(url);
    qqSsoHandler.addToSocialSDK();

    // 添加QZone平台
    QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId, appKey);
    qZoneSsoHandler.setTargetUrl(url);
    qZoneSsoHandler.addToSocialSDK();
  }

  private static void setSinaPlatform() {
    SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
    sinaSsoHandler.setTargetUrl(url);
    // Sina is set as an SSO handler on the controller config, rather than added to the SDK like
    // the others.
    mController.getConfig().setSsoHandler(sinaSsoHandler);
  }

  private static void setShareContent() {
    // 设置分享图片，无图片地址时使用应用图标
    new UMImage(activity, R.drawable.abc_ab_share_pack_holo_dark);
    UMImage urlImage = null;
    // Only null falls back to the launcher icon; any non-null path, even an empty one, is appended
    // to IMAGE_URL, so "a.png" becomes IMAGE_URL + "a.png".
    if(image != null){
      urlImage = new UMImage(activity, BizConstants.IMAGE_URL + image);
    }else{
      urlImage = new UMImage(activity, R.drawable.ic_launcher);
    }

    // 微信好友
    WeiXinShareContent weixinContent = new WeiXinShareContent();
    weixinContent.setShareContent(content);
    weixinContent.setTitle(title);
    weixinContent.setTargetUrl(url);
    weixinContent.setShareImage(urlImage);
    mController.setShareMedia(weixinContent);

    // 微信朋友圈
    CircleShareContent circleMedia = new CircleShareContent();
    circleMedia.setShareContent(content);
    circleMedia.setTitle(title);
    circleMedia.setTargetUrl(url);
    circleMedia.setShareImage(urlImage);
    mController.setShareMedia(circleMedia);

    // 添加QQ分享
    QQShareContent qqShareContent = new QQShareContent();
    qqShareContent.setShareContent(content);
    qqShareContent.setTitle(title);
    qqShareContent.setShareImage(urlImage);
    qqShareContent
        .setTargetUrl(url);
    mController.setShareMedia(qqShareContent);

    // 新浪微博
    SinaShareContent sinaContent = new SinaShareContent();
    sinaContent.setShareContent(content+url);
    sinaContent.setTitle(title);
    sinaContent.setTargetUrl(url);
    mController.setShareMedia(sinaContent);
  }
}
