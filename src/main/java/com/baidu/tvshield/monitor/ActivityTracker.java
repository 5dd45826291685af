/*
 * Keeps a process-wide record of the foreground activity, its local class name and whether any
 * activity is in front, all in static fields. registerCallbacks installs LifecycleCallbacks, whose
 * constructor seeds that state from AppStateUtil. Start and resume events then overwrite the
 * state. A stop clears it only when the stopped activity is the one last recorded. isActive reads
 * the flag, which starts as true before any event arrives.
 */
package com.baidu.tvshield.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.tvshield.x0.EngineImpl;
import com.baidu.tvshield.util.ErrorLogger;

/**
 * 监视activity的启动状态变化，track当前的activity
 */
public class ActivityTracker {

    /**
     * Last started or resumed activity, or null after the tracked activity stops; written both
     * from lifecycle callbacks and from runnables posted to the main looper.
     */
    private static Activity currentActivity;
    /**
     * Local class name that onActivityStopped compares against to tell whether the stopped
     * activity is the tracked one; a stop does not clear it, so it keeps the last recorded name.
     */
    private static String activityName;
    private static boolean active;

    static {
        ready = false;
        active = true;
    }

    private static boolean ready;

    /**
     * 注册lifecycle回调
     */
    public static void registerCallbacks(Application application) {
        try {
            // Lifecycle callbacks exist from API 14 on; on older levels nothing is registered, the
            // fields keep their static defaults and isActive stays true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            }
        } catch (Throwable t) {
            // Failures are logged rather than thrown, so application startup carries on even if
            // registration fails.
            ErrorLogger.log(t);
        }
    }

    public static boolean isActive() {
        return active;
    }

    static class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        public LifecycleCallbacks() {
            // Seeding here lets an activity that is already on screen at registration be tracked
            // before any lifecycle event for it arrives.
            try {
                restoreCurrentActivity();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            try {
                // 无法确定activity时，重新获取当前activity
                if (activity == null) {
                    // A null activity falls back to querying the running activity instead of
                    // recording null as current.
                    restoreCurrentActivity();
                    return;
                }
                activityName = activity.getLocalClassName();
                currentActivity = activity;
                active = true;
                activity.getApplicationContext();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            try {
                if (activity != null) {
                    currentActivity = activity;
                    activityName = activity.getLocalClassName();
                    active = true;
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            try {
                // With no activity to compare, the state is rebuilt from the resumed activity; if
                // none is resumed, active becomes false while currentActivity keeps its old value.
                if (activity == null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Handler handler = new Handler(
                                EngineImpl.mContext.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                active = AppStateUtil.hasResumedActivity();
                                if (active) {
                                    currentActivity = AppStateUtil.getResumedActivity();
                                }
                            }
                        });
                    } else {
                        active = AppStateUtil.hasResumedActivity();
                        if (active) {
                            currentActivity = AppStateUtil.getResumedActivity();
                        }
                    }
                    return;
                }

                activity.getApplicationContext();
                // State is cleared only when no name is recorded yet or the stopped activity's
                // name matches it. Example: A starts, then B starts (name B), then A stops; the
                // names differ, so the method returns and active stays true. When B stops, active
                // becomes false and currentActivity null.
                if (TextUtils.isEmpty(activityName)) {
                } else if (activity.getLocalClassName().equals(activityName)) {
                } else {
                    return;
                }

                active = false;
                currentActivity = null;
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        private static void restoreCurrentActivity() throws Throwable {
            // Below API 18 the query is posted to the main looper of EngineImpl.mContext, so the
            // fields change only after this method returns; from API 18 on it runs on the calling
            // thread.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                Handler handler = new Handler(
                        EngineImpl.mContext.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            active = AppStateUtil.hasRunningActivity();
                            if (active) {
                                currentActivity = AppStateUtil.getRunningActivity();
                                // The null check leaves activityName as it was when no activity
                                // object comes back.
                                if (currentActivity != null) {
                                    activityName = currentActivity.getLocalClassName();
                                }
                            }
                        } catch (Throwable e) {
                            ErrorLogger.log(e);
                        }
                    }
                });
            } else {
                active = AppStateUtil.hasRunningActivity();
                if (active) {
                    currentActivity = AppStateUtil.getRunningActivity();
                    if (currentActivity != null) {
                        activityName = currentActivity.getLocalClassName();
                    }
                }
            }
        }
    }
}
