/*
 * Exposes a configured set of device types through a static membership check.
 */
package com.zw.pcommon;

import java.util.Set;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 公共变量
 */
@Component
public class PublicVariable {

    /**
     * 渝通设备协议类型
     */
    private static Set<String> yuTongDeviceTypes = Set.of();

    /**
     * Spring injects the property through this instance setter into the static field, so isYuTong
     * sees an empty set until injection happens.
     */
    @Value("${system.yuTongDeviceTypes:}")
    public void setYuTongDeviceTypes(Set<String> deviceTypes) {
        yuTongDeviceTypes = deviceTypes;
    }

    public static boolean isYuTong(String identification, String deviceType) {
        return yuTongDeviceTypes.contains(deviceType);
    }
}
