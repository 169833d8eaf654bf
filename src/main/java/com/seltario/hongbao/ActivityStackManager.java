/*
 * Keeps one process-wide list of open activities so that all of them can be finished together.
 * XTBaseActivity pushes each activity in onCreate and removes it in onDestroy. exitActivity copies
 * and empties the list under the same lock, then finishes every copied activity on the main
 * thread.
 */
package com.seltario.hongbao;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理：记录打开的界面，退出时全部关闭
 */
public class ActivityStackManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ActivityStackManager instance = new ActivityStackManager();

    /**
     * Every access locks on this list, because push, remove and exitActivity may be called from
     * different threads.
     */
    private final List<Activity> mActivities = new ArrayList<Activity>();

    private ActivityStackManager() {
    }

    public static ActivityStackManager getInstance() {
        return instance;
    }

    public void push(Activity activity) {
        synchronized (mActivities) {
            mActivities.add(activity);
        }
    }

    public void remove(Activity activity) {
        synchronized (mActivities) {
            mActivities.remove(activity);
        }
    }

    /**
     * 关闭所有界面（可在非主线程调用，finish在主线程执行）
     */
    public void exitActivity() {
        final List<Activity> activities;
        synchronized (mActivities) {
            // The copy lets finish() run outside the lock; when those activities later call
            // remove, the list is already empty and nothing changes.
            activities = new ArrayList<Activity>(mActivities);
            mActivities.clear();
        }
        // finish() must run on the main thread, and posting to the main looper lets exitActivity
        // be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Activity activity : activities) {
                    activity.finish();
                }
            }
        });
    }
}
