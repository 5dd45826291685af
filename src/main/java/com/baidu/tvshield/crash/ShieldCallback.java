package com.baidu.tvshield.crash;

/**
 * 卫士回调
 */
public interface ShieldCallback {
    /**
     * Receives the full printed stack trace.
     */
    void onCrash(String stackTrace);

    /**
     * 卫士功能是否开启
     *
     * @return true - 开启 false-关闭
     */
    boolean isEnabled();
}
