/*
 * Reads the ad name for an activity that holds a native video or feed response, after a delay.
 * resolve calls the base class, then posts a task to the shared background handler that runs 800
 * ms later. The task scans the activity's declared fields for a BaiduVideoResponse or
 * NativeResponse field and takes that field's value, unwrapping the video response through its "a"
 * field. It then stores the String found at "b" and then "b" in resolvedName. Because the write
 * happens later on another thread, resolvedName is not set by this class until the task has run.
 */
package com.baidu.tvshield.x0.hook.view;

import android.app.Activity;
import android.view.View;

import com.baidu.tvshield.util.BackgroundThread;
import com.baidu.tvshield.util.ErrorLogger;
import com.baidu.tvshield.x0.monitor.reflect.FieldReader;

import java.lang.reflect.Field;

public class DelayedResolver extends AdResolver {

    public DelayedResolver()
    {
        super();
        typeTag = "1";
    }

    @Override
    public void resolve(View view, Activity activity) {
        super.resolve(view, activity);

        try {
            // 延迟800ms后从activity的广告响应字段读取名称
            BackgroundThread.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Field [] fieldArr = activity.getClass().getDeclaredFields();
                        Field rField = null;
                        Field vField = null;
                        Object nativeVideo = null;
                        // The scan stops at the first field of either type, so at most one of
                        // nativeVideo and rField ends up set.
                        for (Field field:fieldArr) {
                            if (field.getType().getCanonicalName().equals(
                                    "com.baidu.mobad.nativevideo.BaiduVideoResponse")) {
                                // nativeVideo holds the Field for now and is replaced by that
                                // field's value below.
                                nativeVideo = field;
                                break;
                            }
                            if (field.getType().getCanonicalName().equals(
                                    "com.baidu.mobad.feeds.NativeResponse")) {
                                rField = field;
                                break;
                            }
                        }
                        if (nativeVideo != null) {
                            vField = (Field)nativeVideo;
                            vField.setAccessible(true);
                            nativeVideo = vField.get(activity);
                            // The video response is unwrapped one level so that both paths reach
                            // an object that is read the same way below.
                            nativeVideo = FieldReader.getFieldValue(nativeVideo, "a");
                        }
                        if (rField != null) {
                            vField = rField;
                            vField.setAccessible(true);
                            nativeVideo = vField.get(activity);
                        }
                        // If neither field was found, or its value is null, nothing is stored.
                        if (nativeVideo == null) {
                            return;
                        }
                        resolvedName = (String) FieldReader.getFieldValue(
                                FieldReader.getFieldValue(nativeVideo, "b"), "b");
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }

                }
            }, 800);
        } catch (Throwable e) {
            // Only a failure while posting the task lands here; errors inside run are logged by
            // the inner catch.
            ErrorLogger.log(e);
        }

    }
}
