/*
 * Reads the default display's metrics and the current configuration to describe the screen as
 * strings: pixel resolution, estimated physical size in millimetres, density, DPI pair,
 * orientation flag and diagonal in inches. Each method fetches fresh DisplayMetrics itself, so
 * there is no shared state or call order. Sizes are normalised so the shorter side comes first,
 * which gives the same result whichever way the device is held. Failures are logged through
 * logError and give null, except in getOrientation, which falls back to 1.
 */
package com.baidu.tvshield.device;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.tvshield.core.util.DeviceReportUtil;

import java.text.DecimalFormat;

public class ScreenInfo {

    /**
     * 获取分辨率
     */
    public static String getResolution(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = systemService.getDefaultDisplay();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Putting the smaller side first gives the same text in either orientation: 1920 wide
            // by 1080 high yields "1080x1920".
            if (width > height) {// 横屏时
                return height + "x" + width;
            } else {// 竖屏时
                return width + "x" + height;
            }
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    private static void logError(Throwable t) {
        DeviceReportUtil.logException(t);
    }

    /**
     * 获取屏幕物理尺寸大小（毫米）
     */
    public static String getPhysicalSize(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = systemService.getDefaultDisplay();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            // Each side is cut to whole inches before conversion: with 1920x1080 pixels at 160
            // dpi, x = 1080/160 = 6 and y = 1920/160 = 12, giving 152 and 304 mm.
            int x = (int) (height / metrics.ydpi);
            int y = (int) (width / metrics.xdpi);
            int xMm = (int) (x * 25.4f);// 因为1英寸 = 2.54厘米 = 25.4毫米
            int yMm = (int) (y * 25.4f);
            // The smaller millimetre value is always printed first, so the example above yields
            // "152 mm x 304 mm".
            if (xMm > yMm) {// 竖屏时
                return Math.round(yMm) + " mm x " + Math.round(xMm) + " mm";
            } else {// 横屏时
                return Math.round(xMm) + " mm x " + Math.round(yMm) + " mm";
            }
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    /**
     * 获取以像素为单位的屏幕密度
     */
    public static String getDensityDpi(Context context) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = systemService.getDefaultDisplay();
            display.getMetrics(metrics);
            // densityDpi is the platform's density bucket, not the measured xdpi or ydpi.
            return "" + metrics.densityDpi;
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

    /**
     * 获取屏幕DPI
     */
    public static String getDpi(Context context) {
        String ret = null;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = systemService.getDefaultDisplay();
            display.getMetrics(metrics);
            // Both values are floats, printed smaller first, for example "160.0/160.0".
            if (metrics.xdpi > metrics.ydpi) {
                ret = metrics.ydpi + "/" + metrics.xdpi;
            } else {
                ret = metrics.xdpi + "/" + metrics.ydpi;
            }
        } catch (Throwable t) {
            logError(t);
        }
        return ret;
    }

    /**
     * 获取屏幕高低模式
     * portrait  高
     * landscape 低
     */
    public static int getOrientation(Context context) {
        try {
            int val = context.getResources().getConfiguration().orientation;
            // 低
            if (val == Configuration.ORIENTATION_LANDSCAPE) {
                return 0;
            }
            // 高
            if (val == Configuration.ORIENTATION_PORTRAIT) {
                return 1;
            }
        } catch (Throwable t) {
            DeviceReportUtil.logException(t);
        }
        // An undefined or any other orientation value, and any failure, are all reported as 1, the
        // same as portrait.
        return 1;
    }

    /**
     * 获取屏幕尺寸大小（英寸）
     */
    public static String getDiagonalInches(Context context) {
        try {
            DecimalFormat df = new DecimalFormat("0.0");
            // The divisor is 160 times the logical density rather than the measured xdpi or ydpi:
            // 1920x1080 pixels give a diagonal of about 2202.9 pixels, and with density 2.0 that
            // is 2202.9 / 320 = 6.88, formatted as "6.9".
            int dpi = 160;
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager systemService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = systemService.getDefaultDisplay();
            display.getMetrics(metrics);
            int pixeHeight = metrics.heightPixels;
            int pixeWidth = metrics.widthPixels;
            double pixe = Math.sqrt((pixeWidth * pixeWidth) + (pixeHeight * pixeHeight));
            float density = metrics.density;
            double inches = pixe / (dpi * density);
            return df.format(inches);
        } catch (Throwable t) {
            logError(t);
            return null;
        }
    }

}
