package com.zw.common.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 系统开关配置
 */
@Getter
@Component
public class SystemConfig {

    /**
     * 是否启用渝通
     */
    @Value("${system.yuTongEnable:false}")
    private boolean yuTongEnable;

    /**
     * 是否通知车辆运行状态
     */
    @Value("${system.noticStatusEnable:true}")
    private boolean noticStatusEnable;

    /**
     * 是否打印消息详情日志
     */
    @Value("${system.showLogDetailsEnable:false}")
    private boolean showLogDetailsEnable;
}
