/*
 * Adds monitor and device identity to the parsed 808 GPS fields, so one object carries both.
 * LocationInfoUtil fills it by copying matching properties from a T808GpsInfo and a MonitorInfo.
 */
package com.zw.common.domain.message;

import com.zw.common.domain.t808.body.T808GpsInfo;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 监控对象定位信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class LocationInfo extends T808GpsInfo {
    private String monitorId;
    private String monitorName;
    private Integer monitorType;
    private String deviceId;
    private String deviceNumber;
    private String simcardNumber;
    private String plateColor;
}
