/*
 * Lombok data holder for a monitored object and its bound device and SIM card, read through by the
 * device classes.
 */
package com.zw.common.domain;

import lombok.Data;

@Data
public class MonitorInfo {
    private String monitorId;
    private String monitorName;
    private Integer monitorType;
    private String deviceId;
    private String deviceNumber;
    private String deviceType;
    private String simcardNumber;
    private String plateColor;
}
