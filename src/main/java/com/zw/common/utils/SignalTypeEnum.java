/*
 * Each constant carries a numeric signal value, and the values skip 1, so map by getValue, not by
 * ordinal.
 */
package com.zw.common.utils;

/**
 * 信号类型
 */
public enum SignalTypeEnum {
    signalGps(0),
    signal2G(2),
    signal3G(3),
    signal4G(4),
    signal5G(5);

    private final Integer value;

    SignalTypeEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
