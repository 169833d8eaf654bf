/*
 * Builds the home screen: an action bar with an avatar that opens the user-info page and a mail
 * icon with a message badge, a scrolling notice line, an advert carousel and four entry tiles.
 * onCreate calls initView, then setContent, which starts the advert and badge requests, then sends
 * the version check. A successful advert response fills two parallel lists (image URLs and their
 * links) and caches both in preferences. A failed request refills the lists from that cache. The
 * isCheck flag blocks a second launch from the avatar or tiles until onActivityResult resets it
 * and reloads the token and badges.
 */
package com.seltario.hongbao.pages.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.leleyun.widget.imageview.WebCircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.seltario.hongbao.R;
import com.seltario.hongbao.base.XTActionBarActivity;
import com.seltario.hongbao.biz.BizConstants;
import com.seltario.hongbao.common.Constants;
import com.seltario.hongbao.entitys.AdvImageEntity;
import com.seltario.hongbao.entitys.CheckUpdateEntity;
import com.seltario.hongbao.entitys.HomeMessageEntity;
import com.seltario.hongbao.entitys.base.GsonRequest;
import com.seltario.hongbao.entitys.base.RequestParamsWrapper;
import com.seltario.hongbao.pages.CommonWebViewActivity;
import com.seltario.hongbao.pages.hometop.MessageCenterActivity;
import com.seltario.hongbao.pages.hometop.userinfo.UserInfoActivity;
import com.seltario.hongbao.pages.login.LoginActivity;
import com.seltario.hongbao.utils.CommonUtil;
import com.seltario.hongbao.utils.DensityUtil;
import com.seltario.hongbao.utils.DownloadUtil;
import com.seltario.hongbao.widgets.BadgeView;
import com.seltario.hongbao.widgets.ImageCycleView;
import com.seltario.hongbao.widgets.RunTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the carousel's listener through displayImage and onImageClick, and as the click
 * listener for the four tiles.
 */
public class HomeMainActivity extends XTActionBarActivity implements ImageCycleView.ImageCycleViewListener, View.OnClickListener {
    private static final String TAG = "HomeMainActivity";
    /**
     * Lets onActivityResult pick out a return from the user-info page.
     */
    private static final int REQUEST_USER_INFO = 0x1111;
    private WebCircleImageView webHeadImageView;
    /**
     * Launch gate: it is set false just before a child screen starts and set true again in
     * onActivityResult, so a double tap opens only one screen.
     */
    private Boolean isCheck = true;
    private BadgeView titleBadgeView = null;
    private BadgeView layoutBadgeView = null;
    private ImageView imageView;//标题图
    private RunTextView mTextView;
    private ImageCycleView mImageCycleView;
    private LinearLayout yhb, klhb, ykcz, wzcx;
    /**
     * Parallel to mImageUrl: entry i is the link for carousel image i, and onImageClick reads it
     * by the tapped position.
     */
    private List<String> runImageUrl = new ArrayList<>();//网络图片链接
    private ArrayList<String> mImageUrl = new ArrayList<>();
    /**
     * Holds the URL of the last notice in the latest advert response, and stays null until one
     * arrives.
     */
    private String noticeUrl;
    /**
     * A null value means logged out; strActivity and the avatar click both branch on it.
     */
    private String token;
    private TextView messageView;
    private int screenWidth;
    /**
     * Static, so it is shared by every instance; mHandler clears it two seconds after the first
     * Back press.
     */
    private static boolean isExit = false;
    /**
     * Set only when the server reports a forced upgrade; after that a single Back press ends the
     * process.
     */
    private boolean isForce = false;//是否强制升级
    private boolean isTestCompete = true;// 判断是左右滑还是上下滑
    private SweetAlertDialog mDialog;
    // 手势事件类型
    private Object mEventType;
    /**
     * Gesture state read and written only by getEventType.
     */
    private Point point = new Point();// 保存起始位置
    private boolean isLaftRightEvent;// 判断手势操作是左右滑/上下滑

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setLYContentView(R.layout.home_activity);
        // initView must run before setContent, because the loadMessage callback started there
        // writes to titleBadgeView, which initView creates.
        initView();
        setContent();
        Constants.FIRST_OPEN = true;
        checkUpdate(this);
    }

    private void setContent() {
        // This one dialog is reused by checkUpdate; OnKeyL swallows every key, so Back cannot
        // dismiss a forced-upgrade prompt.
        mDialog = new SweetAlertDialog(HomeMainActivity.this, SweetAlertDialog.NORMAL_TYPE);
        mDialog.setOnKeyListener(new OnKeyL());
        token = getString("loginToken", null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Must be set before runText, whose init call takes the screen width.
        screenWidth = dm.widthPixels;
        mImageCycleView = (ImageCycleView) findViewById(R.id.home_advert_image);
        // Placeholder text shown until loadImage delivers the real notices and calls runText
        // again.
        runText("欢迎使用App");
        yhb = (LinearLayout) findViewById(R.id.yhb);
        klhb = (LinearLayout) findViewById(R.id.klhb);
        ykcz = (LinearLayout) findViewById(R.id.ykcz);
        wzcx = (LinearLayout) findViewById(R.id.wzcx);
        yhb.setOnClickListener(this);
        klhb.setOnClickListener(this);
        ykcz.setOnClickListener(this);
        wzcx.setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.message_view);
        // Shows the package count from loadMessage, anchored to messageView.
        layoutBadgeView = new BadgeView(this, messageView);
        layoutBadgeView.setBadgePosition(2);
        layoutBadgeView.setTextSize(10);
        layoutBadgeView.setTextColor(Color.WHITE);
        layoutBadgeView.setBadgeBackgroundColor(Color.RED);
        loadImage();
        loadMessage();
    }
    private void checkUpdate(final Context context){
        // Captured once and used both as the request parameter and in the comparison in
        // onResponse.
        final int currentVersionCode = CommonUtil.getVersionCode(context);
        GsonRequest<CheckUpdateEntity> checkUpdate = new GsonRequest<CheckUpdateEntity>(Request.Method.POST, BizConstants.CHECK_UPDATE_URL,CheckUpdateEntity.class, new Response.Listener<CheckUpdateEntity>()  {
            @Override
            public void onResponse(final CheckUpdateEntity response) {
                if (response != null) {
                    // Compares as integers, e.g. server "12" against local 11 counts as newer; a
                    // non-numeric versionCode makes parseInt throw NumberFormatException.
                    if (Integer.parseInt(response.getVersionCode()) > currentVersionCode) {
                        // Only a forced update ("1") opens the dialog; a newer but optional
                        // version shows nothing.
                        if (response.getIsForce().equals("1")) {
                            isForce = true;
                            mDialog.setTitleText("发现新版本")
                                    .setContentText(response.getUpdateContent())
                                    .setConfirmText("马上升级")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Starts the download from versionUrl; the dialog is
                                            // not dismissed here.
                                            DownloadUtil.startDownLoad(context, response.getVersionUrl());
                                        }
                                    }).show();
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            // Failures are ignored, so a failed check shows no prompt and leaves isForce false.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> paramsMap = new HashMap<>();
                paramsMap.put("sysType","1");
                paramsMap.put("versionCode",""+currentVersionCode);
                // The map is passed through RequestParamsWrapper, and whatever its getParams
                // returns is what gets sent.
                RequestParamsWrapper wrapper = new RequestParamsWrapper(paramsMap,null,false);
                paramsMap = wrapper.getParams();
                return paramsMap;
            }
        };
        performRequest(checkUpdate);
    }

    /**
     * 加载头部图标状态
     */
    private void loadMessage() {
        GsonRequest<HomeMessageEntity> request = new GsonRequest<HomeMessageEntity>(Request.Method.POST, BizConstants.SET_HOME_MESSAGE
                , HomeMessageEntity.class, new Response.Listener<HomeMessageEntity>() {
            @Override
            public void onResponse(final HomeMessageEntity response) {
                // Reads the login token from preferences rather than the token field, so a login
                // saved since the field was last read is still seen.
                if (getString("loginToken", null) != null) {
                    // A count of "0" hides the badge and clears its text; any other value is shown
                    // as the badge text.
                    if (!response.getMsgNum().equals("0")) {
                        titleBadgeView.setText(response.getMsgNum());
                        titleBadgeView.show();
                    } else{
                        titleBadgeView.hide();
                        titleBadgeView.setText("");
                    }
                    if (!response.getPackageNum().equals("0")) {
                        layoutBadgeView.setText(response.getPackageNum());
                        layoutBadgeView.show();
                    } else{
                        layoutBadgeView.hide();
                        layoutBadgeView.setText("");
                    }
                } else{
                    // When logged out, both badges are hidden whatever counts the server returned.
                    layoutBadgeView.hide();
                    layoutBadgeView.setText("");
                    titleBadgeView.hide();
                    titleBadgeView.setText("");
                }
                // Runs only on success; the error listener leaves any progress dialog alone.
                removeProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                RequestParamsWrapper wrapper = new RequestParamsWrapper(paramsMap, null, true);
                paramsMap = wrapper.getParams();
                return paramsMap;
            }
        };
        performRequest(request);
    }

    /**
     * 跑马灯
     *
     * @param str
     */
    private void runText(String str) {
        {
            // Called twice, once with the welcome text and once with the notices, and each call
            // redoes setup, restarts scrolling and replaces the click listener.
            mTextView = (RunTextView) findViewById(R.id.zmdText);
            mTextView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            mTextView.setText(str);//设置文字
            mTextView.setSpeed(1.5f);//设置时间
            mTextView.init(screenWidth);// 初始化数据
            mTextView.startScroll();// 滚动
            mTextView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // noticeUrl is read when the click happens, so it reflects the latest
                    // response, or null before one arrives.
                    bundle.putString("params", noticeUrl);
                    bundle.putInt("advertising",1000);
                    startActivity(CommonWebViewActivity.class, bundle);
                }
            });
        }
    }

    private void loadImage() {
        GsonRequest<AdvImageEntity> request = new GsonRequest<AdvImageEntity>(Request.Method.POST, BizConstants.GET_RUN_IMAGE_URL
                , AdvImageEntity.class, new Response.Listener<AdvImageEntity>() {
            @Override
            public void onResponse(AdvImageEntity response) {
                if (response != null) {
                    for (AdvImageEntity.AdvList advList : response.getAdvList()) {
                        // The carousel gets IMAGE_URL plus picPath, while the link list keeps
                        // picUrl unchanged, at the same index.
                        mImageUrl.add(BizConstants.IMAGE_URL + advList.getPicPath());
                        runImageUrl.add(advList.getPicUrl());
                    }
                    mImageCycleView.setImageResources(mImageUrl, HomeMainActivity.this);
                    // Kept in order, one per line, so each cached image stays paired with its link.
                    putString("homeImagePath", TextUtils.join("\n", mImageUrl));
                    putString("homeImageUrl", TextUtils.join("\n", runImageUrl));
                    // Notices are joined with two spaces each; for notices A (url1) and B (url2)
                    // the text is "A  B  " and noticeUrl ends as url2. An empty list gives an
                    // empty scroll text and leaves noticeUrl unchanged.
                    StringBuffer sb = new StringBuffer();
                    for (AdvImageEntity.NoticeList noticeList : response.getNoticeList()){
                        sb.append(noticeList.getContent()+"  ");
                        noticeUrl = noticeList.getUrl();
                    }
                    runText(sb.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                /** 请求失败加载本地图片 **/
                String paths = getString("homeImagePath",null);
                if(!TextUtils.isEmpty(paths)){
                    // A limit of -1 keeps trailing empty entries, so "a\n\n" yields three entries,
                    // matching how the link list is split and keeping indexes paired.
                    for(String loc : paths.split("\n", -1)){
                        mImageUrl.add(loc);
                    }
                    mImageCycleView.setImageResources(mImageUrl, HomeMainActivity.this);
                } /** 请求失败广告图 **/
                // Links are restored whenever they are cached, even if the image paths were empty.
                String links = getString("homeImageUrl",null);
                if(links != null){
                    for(String ul : links.split("\n", -1)){
                        runImageUrl.add(ul);
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                // Unlike the other requests, the same map is passed as both of the first two
                // wrapper arguments.
                RequestParamsWrapper wrapper = new RequestParamsWrapper(paramsMap, paramsMap, false);
                paramsMap = wrapper.getParams();
                return paramsMap;
            }
        };
        performRequest(request);
    }

    @Override
    public String setTag() {
        return TAG;
    }

    private void initView() {
        getXTActionBar().setTitleText("加油红包");
        webHeadImageView = new WebCircleImageView(this);
        // The avatar is fixed at 100 by 100 pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        webHeadImageView.setLayoutParams(lp);
        // Both branches install the same left view; they differ only in whether the saved
        // "hewdImagePath" is appended to BizConstants.IMAGE_URL.
        String path = getString("hewdImagePath",null);
        if(!TextUtils.isEmpty(path)){
            setWebImageViewAvatar(webHeadImageView,BizConstants.IMAGE_URL + path);
            getXTActionBar().setLeftView(webHeadImageView,10,true);
        } else{
            setWebImageViewAvatar(webHeadImageView,BizConstants.IMAGE_URL);
            getXTActionBar().setLeftView(webHeadImageView,10,true);
        }
        getXTActionBar().setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells UserInfoActivity the login state, 1 with a token and 2 without, and waits
                // for REQUEST_USER_INFO so a new avatar path can come back.
                if(isCheck){
                    isCheck = false;
                    Bundle bundle = new Bundle();
                    if(token != null){//已经登录
                        bundle.putInt("isLogin",1);
                    } else {
                        bundle.putInt("isLogin",2);
                    }
                    startActivityForResult(UserInfoActivity.class, bundle, REQUEST_USER_INFO);
                }
            }
        });
        imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.mail_image);
        getXTActionBar().addRightView(imageView);
        // Badge for the message count, filled in by loadMessage.
        titleBadgeView = new BadgeView(this, imageView);
        titleBadgeView.setBadgePosition(2);
        titleBadgeView.setTextSize(10);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through strActivity, so a logged-out user is sent to LoginActivity instead.
                strActivity(MessageCenterActivity.class, null, 0);
            }
        });
    }

    /**
     * Gated by isCheck; without a token it opens LoginActivity with request code 0 instead of the
     * target, and the target starts with no extras.
     */
    private void strActivity(Class classs, Bundle bundle, int requestCode) {
        if (isCheck) {
            isCheck = false;
            if(token == null){
                startActivityForResult(LoginActivity.class, null, 0);
            } else{
                startActivityForResult(classs, null, requestCode);
            }
        }
    }

    /**
     * 设置个人头像
     *
     * @param webImageView
     */
    public void setWebImageViewAvatar(WebCircleImageView webImageView, String avatarUrl) {

        // An empty URL leaves the view unchanged.
        if (!TextUtils.isEmpty(avatarUrl)) {
            webImageView.setDefaultImageResId(R.drawable.home_title_photo);
            webImageView.setImageUrl(avatarUrl);
        }
    }

    @Override
    public void displayImage(String imageURL, final ImageView imageView) {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory for
        // carousel images.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The image is loaded without binding to a view, and the bitmap is set on the given
        // ImageView when loading completes.
        ImageLoader.getInstance().loadImage(imageURL, displayImageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                imageView.setImageBitmap(loadedImage);
            }
        });
    }

    @Override
    public void onImageClick(int position, View imageView) {
        Bundle bundle = new Bundle();
        // Relies on runImageUrl being index-aligned with the carousel images; the position is also
        // passed as the "advertising" extra.
        bundle.putString("params", runImageUrl.get(position));
        bundle.putInt("advertising",position);
        startActivity(CommonWebViewActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs on every return, whatever the request or result, so the launch gate and gesture
        // detection reopen and badges reflect any login change.
        isCheck = true;
        isTestCompete = true;
        token = getString("loginToken", null);
        loadMessage();
        // Only a successful return from the user-info page updates the avatar; the new path is
        // saved and shown at once.
        if (REQUEST_USER_INFO == requestCode && RESULT_OK == resultCode) {
            String path = data.getStringExtra("hewdImagePath");
            if (path != null) {
                putString("hewdImagePath", path);
                setWebImageViewAvatar(webHeadImageView,BizConstants.IMAGE_URL + path);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Views with any other id fall through and do nothing.
        switch (view.getId()) {
            case R.id.yhb:
                strActivity(UseRedEnvelopeActivity.class, null, 0);
                break;
            case R.id.klhb:
                strActivity(PassWordRedEnvelopeValidationActivity.class, null, 0);
                break;
            case R.id.ykcz:
                strActivity(TopUpActivity.class, null, 0);
                break;
            case R.id.wzcx:
                strActivity(IllegalSelectActivity.class, null, 0);
                break;
        }
    }

    /**
     * Classifies a touch as sideways or vertical: ACTION_DOWN records the start point only while
     * isTestCompete is true.
     */
    private void getEventType(MotionEvent ev) {
        // 获取手势事件的类型
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: // 按下
                if(isTestCompete){
                    point.set((int) ev.getX(), (int) ev.getY());
                }
                break;

            case MotionEvent.ACTION_MOVE: // 移动
            /*
             * 为了避免斜着滑动，在这限定一下，以点按下的坐标为标准，如果从左往右
			 * 滑动超过100的话，就判定为左右滑动，否则就是上下滑动。用点击坐标的
			 * 偏移量来判断左右或上下滑动
			 */
                int dx = Math.abs((int) ev.getX() - point.x);
                int dy = Math.abs((int) ev.getY() - point.y);
                Log.e(getTag(), DensityUtil.dp2px(150,this) + "mImageCycleView.getY()");
                Log.e(getTag(), point.y + "point.y");
                // Sideways needs at least 100 px of horizontal travel, more horizontal than
                // vertical movement, and a start below 230 dp. At density 3 (690 px), moving from
                // (50, 900) to (200, 950) gives dx 150 and dy 50, so it counts as sideways and the
                // start point stays frozen until onActivityResult.
                if (dx >= 100 && dx > dy && point.y > DensityUtil.dp2px(230,this)) {
                    isLaftRightEvent = true;// 左右滑动
                    isTestCompete = false;
                } else if (dx >= 100 && dx < dy) {
                    isLaftRightEvent = false;// 禁止上下滑动
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: // 抬起
                isLaftRightEvent = false;
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and returns false; every other key is passed to the superclass.
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // During a forced upgrade, Back ends the process at once instead of needing a second
            // press.
            if (isForce) {
                finish();
                System.exit(0);
            }else{
                exit();
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    private void exit() {
        // A first press shows a toast and schedules a reset 2000 ms later. A press at 1.5 s exits;
        // a press at 2.5 s finds the flag cleared and shows the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Created as a field on the main thread, so it runs there; any message it receives clears
     * isExit.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;

        }
    };

    /**
     * Consumes every key on mDialog by returning true, so the upgrade prompt cannot be closed from
     * the keyboard.
     */
    private class OnKeyL implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            return true;
        }
    }
}
