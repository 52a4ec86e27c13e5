/*
 * Decides whether a position forwarded over 809 is usable and returns the code of the first
 * failing check. The checks run in order: fix status, time parsing, same calendar day, speed,
 * future time, coordinate ranges, and finally jump speed from the last accepted point of the same
 * monitor. Accepted points that are not older than that point become the new reference in
 * DriftCache, so drift results depend on the order of calls per monitor. init turns the comma list
 * of protocol types into a read-only set.
 */
package com.zw.component;

import com.zw.cache.DriftCache;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.DateTimeUtil;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 809转发定位数据有效性校验
 */
@Component
public class T809VerificationData {

    /**
     * 地球平均半径(km)
     */
    private static final double EARTH_RADIUS_KM = 6371.0088;

    /**
     * 最大速度(km/h)
     */
    @Value("${t809.maxSpeed}")
    private Double maxSpeed;

    /**
     * 定位时间允许超前当前时间的分钟数
     */
    @Value("${t809.maxFutureMinutes}")
    private Integer maxFutureMinutes;

    /**
     * 与上一有效点之间的速度超过该值(km/h)判定为漂移
     */
    @Value("${t809.driftSpeed}")
    private Double driftSpeed;

    /**
     * 只接收有效定位数据的809协议类型(逗号分隔)
     */
    @Value("${t809.effectProtocolTypes}")
    private String effectProtocolTypes;

    /**
     * Null until init runs after injection.
     */
    private Set<String> effectProtocolTypeSet;

    @PostConstruct
    public void init() {
        // Example: " 1, 2,,3 " yields {"1","2","3"}; an empty property gives an empty set because
        // its lone empty piece is filtered out.
        effectProtocolTypeSet = Collections.unmodifiableSet(Arrays.stream(StringUtils.defaultString(effectProtocolTypes).split(","))
                .map(String::trim)
                .filter(StringUtils::isNotEmpty)
                .collect(Collectors.toSet()));
    }

    public Set<String> getEffectProtocolTypeSet() {
        return effectProtocolTypeSet;
    }

    /**
     * 校验定位数据
     *
     * @return 0 有效; 1 未定位; 2 非当天数据; 3 速度超出范围; 4 定位时间超出范围; 5 GPS基础信息错误; 6 漂移数据
     */
    public int checkValidity(T808GpsInfo gpsInfo, MonitorInfo monitorInfo) {
        Long status = gpsInfo.getStatus();
        if (status == null || ConverUtil.binaryLongWithOne(status, 1) == 0) {
            return 1;
        }
        long gpsTime;
        try {
            gpsTime = DateTimeUtil.getSecondTime(gpsInfo.getTime());
        } catch (Exception e) {
            return 5;
        }
        ZoneId zone = ZoneId.systemDefault();
        // The comparison uses the JVM default zone. A point from yesterday returns 2 even when it
        // is only minutes old, and a next-day point returns 2 before the future check runs.
        if (!LocalDate.ofInstant(Instant.ofEpochSecond(gpsTime), zone).equals(LocalDate.now(zone))) {
            return 2;
        }
        double speed = gpsInfo.getSpeed() == null ? 0 : gpsInfo.getSpeed();
        if (speed > maxSpeed) {
            return 3;
        }
        // 60L forces long arithmetic; with maxFutureMinutes at 10, a point up to 600 seconds ahead
        // of now still passes.
        if (gpsTime > DateTimeUtil.getNowSecondTimestamp() + maxFutureMinutes * 60L) {
            return 4;
        }
        Double longitude = gpsInfo.getLongitude();
        Double latitude = gpsInfo.getLatitude();
        if (longitude == null || latitude == null || longitude == 0 || latitude == 0
                || Math.abs(longitude) > 180 || Math.abs(latitude) > 90) {
            return 5;
        }
        String monitorId = monitorInfo == null ? null : monitorInfo.getMonitorId();
        DriftCache.ValidPoint last = DriftCache.get(monitorId);
        if (last != null) {
            // The gap is taken as an absolute value so that back-filled older points are checked
            // too, and the one-second floor avoids dividing by zero. Example: 10 km in 60 s is 600
            // km/h, which returns 6 when driftSpeed is 200.
            long seconds = Math.max(Math.abs(gpsTime - last.time()), 1);
            double km = distance(last.longitude(), last.latitude(), longitude, latitude);
            if (km * 3600 / seconds > driftSpeed) {
                return 6;
            }
        }
        // 补报的较早数据不替换最后有效点
        if (last == null || gpsTime >= last.time()) {
            // A drifted point has already returned above, so an outlier never becomes the
            // reference.
            DriftCache.put(monitorId, new DriftCache.ValidPoint(longitude, latitude, gpsTime));
        }
        return 0;
    }

    /**
     * 两点球面距离(km)
     */
    private static double distance(double lon1, double lat1, double lon2, double lat2) {
        // Haversine distance; the min clamp keeps asin from receiving a rounded value above 1. One
        // degree of latitude gives about 111.19 km.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
