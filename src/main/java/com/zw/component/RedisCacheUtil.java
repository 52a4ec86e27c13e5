/*
 * Marks a monitored object as heartbeat-without-location. It builds a JSON status record, stores
 * it in the in-memory StatusManager and in Redis under the same key, and returns a JSON Message
 * for web clients. The memory write comes first and always happens, while a Redis failure is only
 * logged, so the two stores can differ.
 */
package com.zw.component;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.message.Message;
import com.zw.common.utils.MsgUtil;
import com.zw.manager.StatusManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 车辆状态缓存(Redis)
 */
@Component
public class RedisCacheUtil {

    private static final Logger logger = LoggerFactory.getLogger(RedisCacheUtil.class);

    /**
     * 车辆状态消息ID
     */
    private static final int STATUS_MSG_ID = 3337;

    /**
     * 心跳无定位
     */
    private static final String HEART_NO_LOCATE = "heartNoLocate";

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private StatusManager statusManager;

    /**
     * 更新车辆状态为心跳无定位
     *
     * @return 推送web端的状态消息(JSON)
     */
    public String updateHeartNoLocate(MonitorInfo monitorInfo, String deviceType) {
        // Monitor 42 gives the key "42-vehiclestatus", which matches the StatusManager key format.
        String statusKey = monitorInfo.getMonitorId() + "-vehiclestatus";
        JSONObject status = new JSONObject();
        status.put("monitorId", monitorInfo.getMonitorId());
        status.put("monitorName", monitorInfo.getMonitorName());
        status.put("deviceType", deviceType);
        status.put("status", HEART_NO_LOCATE);
        // Millisecond epoch time of this update.
        status.put("time", System.currentTimeMillis());
        String statusText = status.toJSONString();
        statusManager.putMonitorStatus(statusKey, statusText);
        try {
            redisTemplate.opsForValue().set(statusKey, statusText);
        } catch (Exception e) {
            logger.error("{}-写入车辆状态异常:{}", statusKey, e.getMessage());
        }
        Message message = new Message();
        message.setDesc(MsgUtil.getDesc(STATUS_MSG_ID, monitorInfo));
        message.setData(status);
        // The status JSONObject is embedded as data, so the returned text nests the same fields
        // that were written to Redis.
        return JSON.toJSONString(message);
    }
}
