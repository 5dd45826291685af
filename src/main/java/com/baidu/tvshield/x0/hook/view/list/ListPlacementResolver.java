/*
 * Finds the placement name of a native ad that sits as an item in a ListView's adapter. resolve
 * returns at once for any view that is not a ListView. Otherwise it posts a task to the background
 * handler that runs 800 ms later. The task scans the adapter items in order and hands the first
 * BaiduNativeAdPlacement to storePlacementName, which stores that item's "a" field in
 * resolvedName.
 */
package com.baidu.tvshield.x0.hook.view.list;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.tvshield.util.BackgroundThread;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.x0.monitor.reflect.FieldReader;
import com.baidu.tvshield.x0.hook.view.AdResolver;

public class ListPlacementResolver extends AdResolver {

    public ListPlacementResolver()
    {
        super();
        typeTag = "6";
    }


    @Override
    public void resolve(final View view, Activity activity) {
        super.resolve(view, activity);

        try {
            if (!(view instanceof ListView)) {
                return;
            }

            // ListAdapter -> com.baidu.mobads.BaiduNativeAdPlacement
            BackgroundThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The adapter is read inside the delayed task, so an adapter set during
                        // the 800 ms after resolve is still seen; with no adapter nothing is
                        // stored.
                        ListAdapter adapter = ((ListView)view).getAdapter();
                        if (null == adapter) {
                            return;
                        }
                        int count = adapter.getCount();
                        Object item;
                        // Items are checked by index from 0 to count - 1, null items are skipped,
                        // and only the first matching placement is used.
                        for (int i = 0; i < count; i++) {
                            item = adapter.getItem(i);
                            if (item != null) {
                                if (item.getClass().getCanonicalName().equals(
                                        "com.baidu.mobads.BaiduNativeAdPlacement")) {
                                    storePlacementName(adapter, item);
                                    break;
                                }
                            }
                        }


                    } catch (Throwable e) {
                        ErrorLogger.log(e);
                    }

                }
            }, 800);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * Keeps a name that is already present: only when resolvedName is null or empty is it filled
     * from the placement's "a" field, otherwise the call changes nothing.
     */
    private void storePlacementName(ListAdapter adapter, Object placement) {
        try {
            if (TextUtils.isEmpty(resolvedName)) {
                resolvedName = (String) FieldReader.getFieldValue(placement, "a");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
