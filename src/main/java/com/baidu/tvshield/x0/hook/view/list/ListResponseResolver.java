/*
 * Finds the ad name of a native feed response that sits as an item in a ListView's adapter.
 * resolve returns at once for views that are not ListViews. Otherwise it posts a task that runs
 * 800 ms later on the background handler and scans the adapter for the first XAdNativeResponse
 * item. That item goes to storeResponseName, which follows its "b" field and then that object's
 * "b" field to the String stored in resolvedName.
 */
package com.baidu.tvshield.x0.hook.view.list;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.tvshield.util.BackgroundThread;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.x0.monitor.reflect.FieldReader;
import com.baidu.tvshield.x0.hook.view.AdResolver;

public class ListResponseResolver extends AdResolver {


    public ListResponseResolver() {
        super();
        typeTag = "5";
    }

    @Override
    public void resolve(final View view, Activity activity) {
        super.resolve(view, activity);

        try {
            if (!(view instanceof ListView)) {
                return;
            }
            // 延迟800ms后在adapter中查找广告条目
            BackgroundThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ListAdapter adapter = ((ListView)view).getAdapter();
                        if (null == adapter) {
                            return;
                        }
                        // count is read once, so the loop covers only the items present at this
                        // moment; null items are skipped.
                        int count = adapter.getCount();
                        Object item;
                        for (int i = 0; i < count; i++) {
                            item = adapter.getItem(i);
                            if (item != null) {
                                if (item.getClass().getCanonicalName().equals("com.baidu.mobad.feeds.XAdNativeResponse")) {
                                    storeResponseName(adapter, item, (ListView)view);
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
     * Unlike the placement lookup, this overwrites resolvedName whenever the reads succeed. A
     * non-String value throws ClassCastException, which is logged and leaves resolvedName as it
     * was.
     */
    private void storeResponseName(ListAdapter adapter, Object xa, ListView listView) {
        try {
            Object xaResponse = FieldReader.getFieldValue(xa, "b");
            resolvedName = (String) FieldReader.getFieldValue(xaResponse, "b");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
