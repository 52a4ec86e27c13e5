/*
 * Base for connected devices: it holds the terminal identifier and the protocol type, and derives
 * monitor id, name and type from the MonitorInfo each subclass supplies.
 */
package com.zw.common.domain.device;

import com.zw.common.domain.MonitorInfo;

import lombok.Data;

/**
 * 设备信息
 */
@Data
public abstract class AbstractDevice {
    /**
     * 设备唯一标识(终端手机号)
     */
    private String identification;
    /**
     * 协议类型
     */
    private String deviceType;

    /**
     * May return null, in which case the three derived getters below return null instead of
     * throwing.
     */
    public abstract MonitorInfo getMonitorInfo();

    public String getMonitorId() {
        return getMonitorInfo() == null ? null : getMonitorInfo().getMonitorId();
    }

    public String getMonitorName() {
        return getMonitorInfo() == null ? null : getMonitorInfo().getMonitorName();
    }

    public Integer getMonitorType() {
        return getMonitorInfo() == null ? null : getMonitorInfo().getMonitorType();
    }
}
