/*
 * Shows a pop-up panel of share targets. Tapping a platform button does three things in order: it
 * queues a share-reward request when the award flag is "0", starts a share to that platform
 * through the Umeng social service, and dismisses the panel. The cancel button only dismisses. The
 * reward request is a Volley POST sent through the application's shared request queue. It carries
 * the share code in a map wrapped by RequestParamsWrapper. The panel is full width, wraps its
 * height, takes focus and uses a translucent background color from resources.
 */
package com.seltario.hongbao.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.entitys.base.BaseResponseWrapper;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;

import java.util.HashMap;
import java.util.Map;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    /**
     * Umeng social service fetched once per panel under a fixed descriptor; performShare posts
     * every share through it.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.soexample");
    private Activity mActivity;
    //分享奖励
    private String isAward;
    //分享码
    private String shareCode;
    private static final String TAG = "CustomShareBoard";

    public CustomShareBoard(Activity activity, String isAward, String shareCode) {
        super(activity);
        this.mActivity = activity;
        // mActivity must be assigned before this call, because initView reads its resources for
        // the background color. isAward and shareCode are read only on click, so setting them
        // afterwards is enough.
        initView(activity);
        this.isAward = isAward;
        this.shareCode = shareCode;
    }

    /*
     * 初始化popWindow
     */
    private void initView(Context context) {
        // The layout is inflated with no parent, so its root layout params are not applied; the
        // width and height set below on the popup decide its size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.custom_board, null);
        // The same listener serves all six buttons; onClick tells them apart by view id.
        contentView.findViewById(R.id.share_wx).setOnClickListener(this);
        contentView.findViewById(R.id.share_wxpyq).setOnClickListener(this);
        contentView.findViewById(R.id.qq).setOnClickListener(this);
        contentView.findViewById(R.id.share_qqroom).setOnClickListener(this);
        contentView.findViewById(R.id.share_wb).setOnClickListener(this);
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        //设置SelectPicPopupWindow的View
        this.setContentView(contentView);
        //设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(mActivity.getResources().getColor(R.color.gl_layout_bg_color_alpha));
        //设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //设置SelectPicPopupWindow弹出窗体可点击
        this.setTouchable(true);
    }

    //单击每个选项后执行最终分享的方法:performShare
    @Override
    public void onClick(View v) {
        Log.d("Custom", "Id:" + v.getId());
        // Each platform case runs the same steps. The reward request is queued before the share
        // starts and does not wait for the share's result.
        switch (v.getId()) {
            case R.id.share_wx:
                getAward();
                performShare(SHARE_MEDIA.WEIXIN);
                dismiss();
                break;
            case R.id.share_wxpyq:
                getAward();
                performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                dismiss();
                break;
            case R.id.qq:
                getAward();
                performShare(SHARE_MEDIA.QQ);
                dismiss();
                break;
            case R.id.share_qqroom:
                getAward();
                performShare(SHARE_MEDIA.QZONE);
                dismiss();
                break;
            case R.id.share_wb:
                getAward();
                performShare(SHARE_MEDIA.SINA);
                dismiss();
                break;
            // Cancel sends no reward request and starts no share.
            case R.id.cancel_btn:
                dismiss();
                break;
        }
    }

    /*
     * 领取分享奖励
     */
    private void getAward() {
        // Only the exact string "0" sends the request; any other value skips it. isAward is
        // dereferenced directly, so it must not be null.
        if (isAward.equals("0")) {
            GsonRequest<BaseResponseWrapper.EmptyEntity> request = new GsonRequest<BaseResponseWrapper.EmptyEntity>(Request.Method.POST, BizConstants.SHARE_SUCCESS_BACK_URL, BaseResponseWrapper.EmptyEntity.class, new Response.Listener<BaseResponseWrapper.EmptyEntity>() {
                @Override
                public void onResponse(BaseResponseWrapper.EmptyEntity response) {
                    Log.d(TAG, "获取分享奖励成功");
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only failure is shown to the user, as a toast on the owning activity;
                    // success is only logged.
                    Toast.makeText(mActivity, "获取分享奖励失败", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("shareCode", shareCode);
                    RequestParamsWrapper requestParamsWrapper = new RequestParamsWrapper(data, null, true);
                    return requestParamsWrapper.getParams();
                }
            };
            // Adding the request only queues it; the listeners above run later, when the response
            // or error arrives.
            MyApplication.getInstance().getRequestQueue().add(request);
        }
    }

    /*
     * 根据不同的平台进行分享
     */
    private void performShare(final SHARE_MEDIA platform) {
        // The share runs asynchronously. The listener's onStart does nothing, and completion only
        // dismisses the panel.
        mController.postShare(mActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Runs for every eCode, success or not. It is a second dismiss after the one
                // onClick already made.
                dismiss();
            }

        });

    }
}
