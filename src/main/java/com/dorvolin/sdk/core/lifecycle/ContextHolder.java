package com.dorvolin.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 全局上下文持有者：保存游戏的 Application，并通过 Activity 生命周期回调跟踪当前 Activity（弱引用）。
 */
public final class ContextHolder {

    private static volatile Application application;
    private static volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            setCurrent(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setCurrent(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // 只清掉当前的那个，别的 Activity 销毁不影响
            if (currentActivity.get() == activity) {
                currentActivity = new WeakReference<>(null);
            }
        }
    };

    private ContextHolder() {
    }

    /**
     * 记住 Application 与当前 Activity；生命周期回调在每个 Application 上只注册一次。
     */
    public static synchronized void init(Activity activity) {
        if (activity == null) {
            return;
        }
        Application app = activity.getApplication();
        if (app != null && app != application) {
            if (application != null) {
                application.unregisterActivityLifecycleCallbacks(CALLBACKS);
            }
            app.registerActivityLifecycleCallbacks(CALLBACKS);
            application = app;
        }
        setCurrent(activity);
    }

    /**
     * @return the Application, null before init
     */
    public static Application getContext() {
        return application;
    }

    /**
     * @return the current activity, null when none is alive
     */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private static void setCurrent(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
