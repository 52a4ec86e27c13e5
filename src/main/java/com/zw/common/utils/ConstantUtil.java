/*
 * Shared location-type codes and a log helper for abnormally closed links; GouldUtil marks the
 * positions it resolves with LOCATION_TYPE_LBS.
 */
package com.zw.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstantUtil {

    private static final Logger log = LoggerFactory.getLogger(ConstantUtil.class);

    /**
     * 定位方式: GPS定位
     */
    public static final Integer LOCATION_TYPE_GPS = 1;
    /**
     * 定位方式: 基站定位
     */
    public static final Integer LOCATION_TYPE_LBS = 2;

    /**
     * 链接异常关闭日志
     */
    public static void linkErrorClose(String title, String channel, Throwable cause) {
        // Logs at warn level with only the cause's message and no stack trace; cause must be
        // non-null.
        log.warn("{}链接{}异常关闭:{}", title, channel, cause.getMessage());
    }
}
