package com.baidu.tvshield.monitor;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.tvshield.x0.hook.view.AdResolver;
import com.baidu.tvshield.x0.hook.view.ContextMapResolver;
import com.baidu.tvshield.x0.hook.view.DelayedResolver;
import com.baidu.tvshield.x0.hook.view.FieldScanResolver;
import com.baidu.tvshield.x0.hook.view.ListenerResolver;
import com.baidu.tvshield.x0.hook.view.ListenerStringResolver;
import com.baidu.tvshield.x0.hook.view.list.ListPlacementResolver;
import com.baidu.tvshield.x0.hook.view.list.ListResponseResolver;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.util.ReportRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdViewScanner {
    /**
     * Resolvers from the latest scan only. Each scan clears the list, and reportActivity reads it.
     */
    private static List<AdResolver> resolvers = new ArrayList<AdResolver>();
    private static long lastScanTime;

    private static View findAdView(Activity activity) {
        if (activity == null) {
            return null;
        }

        try {
            // The content frame's first child is the activity's layout root. It must be a
            // ViewGroup, or the cast throws and null is returned.
            ViewGroup cv = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            ViewGroup v = (ViewGroup) cv.getChildAt(0);

            // 尝试找到adview
            return findAdViewOrRoot(v);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * 获取有广告的view（如在某个加载模板里面），找不到就返回参数view
     */
    private static View findAdViewOrRoot(ViewGroup v) {
        View adv = findAdViewIn(v);
        if (adv == null)
            return v;
        else
            return adv;
    }

    /**
     * 获取广告view
     */
    private static View findAdViewIn(ViewGroup v) {
        // Depth-first in child order. Returns the first ViewGroup whose simple class name is
        // XAdView, AdView or ListView. Only the simple name is compared, so any class with one of
        // those names matches.
        try {
            for (int i = 0; i < v.getChildCount(); ++i) {
                View vk = v.getChildAt(i);
                if (vk instanceof ViewGroup) {
                    if (vk.getClass().getSimpleName().equals("XAdView") || vk.getClass().getSimpleName().equals("AdView") || vk.getClass().getSimpleName().equals("ListView"))
                        return vk;

                    View result = findAdViewIn((ViewGroup) vk);
                    if (result != null)
                        return result;
                }
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    /**
     * 开始扫描activity的广告位信息
     */
    public synchronized static void scanActivity(final Activity activity) {
        try {
            if (!resolvers.isEmpty())
                resolvers.clear();
            lastScanTime = System.currentTimeMillis();

            // adview信息获取
            final View v = findAdView(activity);
            // findAdView returns the layout root itself when no ad view is found, so that case
            // takes the last branch.
            if (v != null) {
                if (v.getClass().getSimpleName().equals("XAdView")) {
                    AdResolver m = new ListenerStringResolver();
                    m.resolve(v, activity);
                    resolvers.add(m);
                } else if (v.getClass().getSimpleName().equals("AdView")) {
                    AdResolver m = new FieldScanResolver();
                    m.resolve(v, activity);
                    resolvers.add(m);
                } else if (v.getClass().getSimpleName().equals("ListView")) {
                    AdResolver m_list = new ListResponseResolver();
                    m_list.resolve(v, activity);
                    resolvers.add(m_list);

                    AdResolver m1_list = new ListPlacementResolver();
                    m1_list.resolve(v, activity);
                    resolvers.add(m1_list);
                } else {
                    ((ViewGroup) activity.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        // Catches XAdView containers added to the decor view after the scan.
                        // Resolvers added this way join the current list until the next scan
                        // clears it. Setting this listener replaces any listener the decor view
                        // already had.
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            if (child instanceof ViewGroup) {
                                View dv = findAdViewOrRoot((ViewGroup) child);

                                if (dv != null && dv.getClass().getSimpleName().equals("XAdView")) {
                                    AdResolver m = new ListenerResolver();
                                    m.resolve(dv, activity);
                                    resolvers.add(m);
                                }
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });
                    AdResolver m1 = new ContextMapResolver();
                    m1.resolve(v, activity);
                    resolvers.add(m1);

                    AdResolver m = new DelayedResolver();
                    m.resolve(v, activity);
                    resolvers.add(m);
                }
            }
        } catch (Throwable th) {
            ErrorLogger.log(th);
        }
    }

    /**
     * 上报activity信息
     */
    public synchronized static void reportActivity(final Activity activity) {
        if (activity == null) {
            return;
        }

        try {
            // null for anonymous or local activity classes, which then never match the name below.
            String activityName = activity.getClass().getCanonicalName();
            long collectionTime = System.currentTimeMillis();

            JSONObject jsonData = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // That one named activity is reported with marker 0 and no resolver data.
            if ("com.baidu.mobads.AppActivity".equals(activityName)) {
                // 广告Activity，不收集广告位信息，直接上报
                jsonData.put("0", "0"); // 标记为广告Activity
                // 0 if no scan has run yet.
                jsonData.put("1", lastScanTime);
                jsonData.put("2", collectionTime);
                jsonData.put("3", activityName);
                jsonArray.put(jsonData);
            } else {
                // Only resolvers that produced a name add a record.
                for (AdResolver m : resolvers) {
                    if (!TextUtils.isEmpty(m.getResolvedName())) {
                        jsonData = new JSONObject();
                        jsonData.put("0", "1"); // 标记activity有广告
                        jsonData.put("1", lastScanTime);
                        jsonData.put("2", collectionTime);
                        jsonData.put("3", activityName);
                        jsonData.put("4", m.getResolvedName());
                        jsonData.put("5", m.getTypeTag());
                        jsonArray.put(jsonData);
                    }
                }
            }

            // Nothing is sent when no record was built.
            if (jsonArray.length() != 0) {
                // 上报
                ReportRequest req = new ReportRequest();
                ErrorLogger.send(activity.getApplicationContext(), req, jsonArray, "1001162");
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }
}
