/*
 * Keeps each monitored object's last valid location point in one process-wide Caffeine cache keyed
 * by monitor id. Entries expire a day after their last write. Authentication removes an object's
 * entry, so drift checks start again from the next valid point.
 */
package com.zw.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

/**
 * 漂移判定: 监控对象最后一个有效定位点
 */
public class DriftCache {

    /**
     * 非当天的点均无效, 保留一天足够
     */
    private static final Cache<String, ValidPoint> CACHE = Caffeine.newBuilder()
            .expireAfterWrite(1, TimeUnit.DAYS)
            .build();

    public static ValidPoint get(String monitorId) {
        // A null id returns null without touching the cache, which is the same result as a missing
        // or expired entry.
        return monitorId == null ? null : CACHE.getIfPresent(monitorId);
    }

    public static void put(String monitorId, ValidPoint point) {
        if (monitorId != null) {
            CACHE.put(monitorId, point);
        }
    }

    /**
     * 鉴权时清空该监控对象的漂移缓存
     */
    public static void invalidateByAuth(String monitorId) {
        if (monitorId != null) {
            CACHE.invalidate(monitorId);
        }
    }

    /**
     * @param time 定位时间(秒)
     */
    public record ValidPoint(double longitude, double latitude, long time) {
    }
}
