/*
 * Wraps the VehicleDao lookup and save for terminals. Each method logs and swallows any exception
 * from the DAO instead of passing it to the caller.
 */
package com.zw.handle;

import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.dao.VehicleDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 终端注册信息
 */
@Component
public class RegisterManager {

    private static final Logger logger = LoggerFactory.getLogger(RegisterManager.class);

    @Autowired
    private VehicleDao vehicleDao;

    /**
     * 获取终端绑定的监控对象, 未绑定返回null
     */
    public MonitorInfo getRegisteredMonitor(String identification, String deviceType) {
        try {
            return vehicleDao.findMonitorByIdentification(identification, deviceType);
        } catch (Exception e) {
            logger.error("{}|{}-查询绑定关系异常:{}", identification, deviceType, e.getMessage(), e);
            // A query failure returns null, the same result as no binding, so callers cannot tell
            // the two cases apart.
            return null;
        }
    }

    /**
     * 极速录入
     */
    public void saveUnregisteredDevice(OnlineDevice device) {
        try {
            // A failure is logged with the identification and device type and is not rethrown, so
            // the caller carries on as if the save succeeded.
            vehicleDao.saveUnregisteredDevice(device);
        } catch (Exception e) {
            logger.error("{}|{}-极速录入异常:{}", device.getIdentification(), device.getDeviceType(), e.getMessage(), e);
        }
    }
}
