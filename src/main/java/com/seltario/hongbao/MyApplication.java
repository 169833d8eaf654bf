/*
 * Initialises the Baidu Frontia SDK and publishes this application object as a static singleton.
 * Through getInstance() it gives other code process-wide services: an activity stack manager, a
 * Volley request queue and the configured Universal Image Loader. It also holds shared session
 * state, namely the user token and a notify flag, which any caller can read or change through the
 * accessors.
 */
package com.seltario.hongbao;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.frontia.FrontiaApplication;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.seltario.hongbao.common.UserToken;

public class MyApplication extends FrontiaApplication {
    //application实例
    private static MyApplication appInstance = null;
    //基本界面管理
    private ActivityStackManager mActivityStackManager = null;
    //网络请求
    private RequestQueue mRequestQueue = null;
    //用户验证信息
    private UserToken mUserToken = null;
    /**
     * volatile so that a value set on one thread is seen by reads on another thread without extra
     * locking.
     */
    private volatile boolean notifyFlag = false;

    /**
     * 获取实例 单例模式
     */
    public static final MyApplication getInstance() {
        return appInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FrontiaApplication.initFrontiaApplication(getApplicationContext());
        appInstance = this;
        mActivityStackManager = ActivityStackManager.getInstance();
        // One queue serves the whole process; it is built from the application context rather than
        // from any Activity.
        mRequestQueue = Volley.newRequestQueue(this);
        initImageLoader(this);
    }

    /**
     * 程序结束退出
     */
    public void release() {
        // Exit is handed entirely to the activity stack manager obtained in onCreate.
        mActivityStackManager.exitActivity();
    }

    public ActivityStackManager getActivityStackManager() {
        return mActivityStackManager;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public UserToken getUserToken() {
        return mUserToken;
    }

    public void setUserToken(UserToken userToken) {
        this.mUserToken = userToken;
    }

    public boolean isNotifyFlag() {return notifyFlag;}

    public void setNotifyFlag(boolean notifyFlag) {this.notifyFlag = notifyFlag;}

    /**
     * 全局配置UIL默认图片加载
     */
    public void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.test_doctor)
                        //default image when loading is not completed
                .showImageForEmptyUri(R.drawable.test_doctor)
                        //default image if uri is empty
                .showImageOnFail(R.drawable.test_doctor)
                        //default image if uri has error
                .cacheInMemory(true)
                        //cache image in memory
                .cacheOnDisk(true)
                        //cache image on disk
                .build();
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //将图片保存的文件名改为MD5编码
                .tasksProcessingOrder(QueueProcessingType.LIFO)         //LIFO是倒叙加载，后来的图片先下载
                .build();
        // Must run before any ImageLoader display call; onCreate does this at startup.
        ImageLoader.getInstance().init(configuration);
    }
}
