package com.zw.common.domain.message;

import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.utils.ConverUtil;

import java.util.Objects;

import org.springframework.beans.BeanUtils;

/**
 * Helpers for location reports: a filter that rejects reissued points located only by base
 * station, a builder that merges GPS and monitor data into a LocationInfo, and a wrapper that adds
 * the 809 forwarding platforms.
 */
public class LocationInfoUtil {

    /**
     * 基站定位的补发数据不处理
     */
    public static boolean clickReissue(T808GpsInfo gpsInfo) {
        boolean lbsOnly = ConverUtil.binaryLongWithOne(gpsInfo.getStatus(), 1) == 0
                && gpsInfo.getLbsData() != null && !gpsInfo.getLbsData().isEmpty();
        // Returns false, meaning skip, only when status bit 1 checks as 0, LBS data is non-empty
        // and reissue equals 1. A null reissue counts as not reissued, so that point passes.
        return !(lbsOnly && Objects.equals(gpsInfo.getReissue(), 1));
    }

    public static LocationInfo getT808Location(T808GpsInfo gpsInfo, MonitorInfo monitorInfo) {
        LocationInfo info = new LocationInfo();
        BeanUtils.copyProperties(gpsInfo, info);
        // Monitor properties are copied second, so any property name the two sources share ends up
        // with the monitor's value.
        BeanUtils.copyProperties(monitorInfo, info);
        return info;
    }

    public static LocationStromInfo T808GpsInfoToStrom(LocationInfo locationInfo, T808GpsInfo gpsInfo) {
        LocationStromInfo stromInfo = new LocationStromInfo();
        stromInfo.setLocationInfo(locationInfo);
        stromInfo.setT809PlatList(gpsInfo.getT809PlatList());
        return stromInfo;
    }
}
