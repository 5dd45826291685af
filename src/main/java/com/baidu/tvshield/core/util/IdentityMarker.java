package com.baidu.tvshield.core.util;

/**
 * 标记接口
 */
public interface IdentityMarker {
}
