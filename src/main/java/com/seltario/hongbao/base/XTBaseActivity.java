/*
 * Base for all activities. In onCreate it registers itself with the app's activity stack and with
 * a connectivity receiver. In onDestroy it undoes both and cancels queued Volley requests that
 * carry its tag. It also wraps one shared preferences file, Intent-based navigation, tagged
 * request submission with error toasts, and three kinds of dialog; each dialog is held in a field,
 * so a new show either skips or replaces the current one. Subclasses supply the tag through setTag
 * and may override onNetStateChanged.
 */
package com.seltario.hongbao.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.seltario.hongbao.MyApplication;
import com.seltario.hongbao.R;
import com.seltario.hongbao.utils.NetworkUtil;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 所有界面的基类：配置存储、界面跳转、网络请求、弹框和提示
 */
public abstract class XTBaseActivity extends FragmentActivity {
    //全局配置文件名
    public static final String CONFIG_NAME = "hongbao_config";
    /**
     * Fragment manager tags for the loading dialog and the prompt dialog.
     */
    private static final String PROGRESS_TAG = "progress";
    private static final String PROMPT_TAG = "prompt";

    /**
     * Each dialog field is non-null only while that dialog is considered shown; the matching hide
     * or remove method sets it back to null.
     */
    private ProgressDialogFragment mProgressDialog;
    private PromptDialogFragment mPromptDialog;
    private SweetAlertDialog mSweetDialog;

    //网络状态变化监听
    private BroadcastReceiver mNetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-checks availability through NetworkUtil instead of reading the intent's extras,
            // then passes the result to the subclass hook.
            onNetStateChanged(NetworkUtil.isNetWorkAvailable(context));
        }
    };

    /**
     * 返回界面的TAG（日志和网络请求的标记）
     */
    public abstract String setTag();

    /**
     * The same string both tags requests in performRequest and cancels them in onDestroy, so
     * setTag must return a constant value.
     */
    public String getTag() {
        return setTag();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the remove in onDestroy, so the stack only lists activities that are not yet
        // destroyed.
        MyApplication.getInstance().getActivityStackManager().push(this);
        registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mNetReceiver);
        // Volley's cancelAll by tag stops delivery for every request this activity queued, so no
        // response callback reaches a destroyed activity.
        MyApplication.getInstance().getRequestQueue().cancelAll(getTag());
        MyApplication.getInstance().getActivityStackManager().remove(this);
        super.onDestroy();
    }

    /**
     * 网络状态变化时调用，子类按需重写
     */
    protected void onNetStateChanged(boolean netState) {
    }

    public boolean isNetWorkAvailable() {
        return NetworkUtil.isNetWorkAvailable(this);
    }

    /* ---------------- 配置存储 ---------------- */

    public SharedPreferences getConfig() {
        // Every activity uses this one private file, so a key written on one screen can be read on
        // any other.
        return getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
    }

    /**
     * value为null时删除该项
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = getConfig().edit();
        // A null value removes the key, so a later getString returns its defValue.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public String getString(String key, String defValue) {
        return getConfig().getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        getConfig().edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getConfig().getBoolean(key, defValue);
    }

    /* ---------------- 界面跳转 ---------------- */

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(this, cls);
        // Null extras are allowed and simply add nothing to the Intent.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }

    /* ---------------- 网络请求 ---------------- */

    /**
     * 请求以界面TAG标记，界面销毁时取消；无网络时也加入队列，由Volley回调错误
     */
    public void performRequest(Request<?> request) {
        // The tag is set before the request is queued so that cancelAll(getTag()) in onDestroy can
        // match it.
        request.setTag(getTag());
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * 请求失败提示
     */
    public void onShowErrorView(VolleyError error) {
        String msg;
        // The order of checks matters: network and timeout errors get fixed texts. An error with
        // no cause but a non-empty message is shown as the server's own message; every other
        // error, such as one wrapping a parse exception, shows the generic text.
        if (error instanceof NetworkError) {
            msg = getResources().getString(R.string.network_not_available_msg);
        } else if (error instanceof TimeoutError) {
            msg = "网络连接超时，请稍后重试";
        } else if (error.getCause() == null && !TextUtils.isEmpty(error.getMessage())) {
            // 服务器返回的业务错误信息
            msg = error.getMessage();
        } else {
            msg = "服务器异常";
        }
        showToast(msg, Toast.LENGTH_SHORT);
    }

    /* ---------------- 提示和弹框 ---------------- */

    public void showToast(String msg, int duration) {
        Toast.makeText(this, msg, duration).show();
    }

    /**
     * 显示加载框，已显示时不再重复显示
     */
    public void showProgressDialog(Context context) {
        // isAdded is false once the fragment has been dismissed by any means, so in that case a
        // new dialog is created instead of being skipped.
        if (mProgressDialog != null && mProgressDialog.isAdded()) {
            return;
        }
        mProgressDialog = ProgressDialogFragment.newInstance("加载中...");
        mProgressDialog.show(getSupportFragmentManager(), PROGRESS_TAG);
        // Runs the show transaction at once, so a second call made immediately afterwards already
        // sees isAdded true and does not stack another dialog.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void removeProgressDialog() {
        if (mProgressDialog != null) {
            // dismissAllowingStateLoss does not throw if the activity has already saved its state.
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    /**
     * 单按钮提示框，点击按钮关闭
     */
    public void showPromptDialog(String title, String msg, String button) {
        showPromptDialog(title, msg, null, button, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePromptDialog();
            }
        });
    }

    /**
     * 双按钮提示框：按钮leftText执行leftListener，按钮rightText执行rightListener（需自行调用hidePromptDialog）
     */
    public void showPromptDialog(String title, String msg, String leftText, String rightText,
                                 View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // Any prompt already on screen is dismissed first, so at most one prompt dialog is held.
        hidePromptDialog();
        // newInstance takes the right text before the left text; the right button is the positive
        // one and the left is the negative one.
        mPromptDialog = PromptDialogFragment.newInstance(title, msg, rightText, leftText);
        mPromptDialog.setOnNegativeClickListener(leftListener);
        mPromptDialog.setOnPositiveClickListener(rightListener);
        // 只能通过按钮关闭
        mPromptDialog.setCancelable(false);
        mPromptDialog.show(getSupportFragmentManager(), PROMPT_TAG);
    }

    public void hidePromptDialog() {
        if (mPromptDialog != null) {
            mPromptDialog.dismissAllowingStateLoss();
            mPromptDialog = null;
        }
    }

    public void showSweetProgressDialog(String title, Context context) {
        // Dismisses any earlier SweetAlert dialog so that only one is tracked in mSweetDialog.
        hideSweetProgressDialog();
        mSweetDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        mSweetDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mSweetDialog.setTitleText(title);
        mSweetDialog.show();
    }

    /**
     * 关闭SweetAlert加载框，可重复调用
     */
    public void hideSweetProgressDialog() {
        if (mSweetDialog != null) {
            mSweetDialog.dismiss();
            mSweetDialog = null;
        }
    }
}
