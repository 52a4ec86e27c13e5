/*
 * Holds the latest status text per status key in a ConcurrentHashMap. A put replaces the previous
 * value, and the size method counts the tracked keys.
 */
package com.zw.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 监控对象运行状态(内存), 状态key: monitorId-vehiclestatus
 */
@Component
public class StatusManager {

    private final Map<String, String> monitorStatus = new ConcurrentHashMap<>();

    public void putMonitorStatus(String statusKey, String status) {
        monitorStatus.put(statusKey, status);
    }

    public void removeMonitorStatus(String statusKey) {
        monitorStatus.remove(statusKey);
    }

    public int monitorStatusSize() {
        return monitorStatus.size();
    }
}
