/*
 * Keeps the table of online devices in memory and handles their lifecycle and instruction logging.
 * getDevice fills ONLINE_MONITOR_INFO_CACHE on demand from RegisterManager, keyed by
 * identification_deviceType, and DEVICE_ONLINE_KEY_CACHE maps each device ID back to that key.
 * Every close path ends in closeDeviceByOnlineKey, which clears both maps, run status and the
 * channel. FORWARD_ONLINE_CACHE tracks third-party devices: each refresh renews an access timer,
 * and expiry or eviction closes the device through the removal listener. The saveInstruct
 * overloads build a DeviceInstruct and queue it to Kafka.
 */
package com.zw.handle;

import com.alibaba.fastjson2.JSONObject;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalCause;
import com.zw.common.component.AbstractManager;
import com.zw.common.config.SystemConfig;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.device.AbstractDevice;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.redis.RedisBeanQueue;
import com.zw.common.redis.domain.RedisBean;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.SystemTimeClock;
import com.zw.handle.web.WebClientManager;
import com.zw.manager.StatusManager;
import com.zw.pcommon.PublicVariable;

import io.netty.channel.Channel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DeviceManager {

    private static final Logger log = LoggerFactory.getLogger(AbstractManager.class);

    /**
     * Static, so every DeviceManager instance and caller shares one table; keyed by
     * onlineKey(identification, deviceType).
     */
    private static Map<String, OnlineDevice> ONLINE_MONITOR_INFO_CACHE; //监控对象信息

    /**
     * Reverse index from device ID to online key. It only has entries for devices whose
     * PublicVariable.isYuTong check was false when they were loaded.
     */
    private static Map<String, String> DEVICE_ONLINE_KEY_CACHE; //设备ID 对应 在线设备信息 KEY

    @Value("${caffeine.size}")
    private Integer caffeineSize;
    @Value("${caffeine.forwardOnLinTime}")
    private Integer forwardOnLinTime;

    /**
     * Key is the online key and value is the time of the last refresh. The listener closes a
     * device whose entry expires or is evicted.
     */
    private static LoadingCache<String, String> FORWARD_ONLINE_CACHE;


    @Autowired
    private SystemConfig systemConfig;
    @Autowired
    private KafkaProducerQueue messageQueue;
    @Autowired
    private RegisterManager registerManager;
    @Autowired
    private WebClientManager webClientManager;

    private StatusManager statusManager;

    @Autowired
    public void setStatusManager(StatusManager statusManager) {
        this.statusManager = statusManager;
    }

    @PostConstruct
    public void initSystemParam() {
        ONLINE_MONITOR_INFO_CACHE = new ConcurrentHashMap<>();
        DEVICE_ONLINE_KEY_CACHE = new ConcurrentHashMap<>();
        // The loader returns null, so get() on a missing key stores nothing. Entries appear only
        // through put in refreshForwardOnLinStatus, and an entry expires forwardOnLinTime minutes
        // after its last read or write.
        FORWARD_ONLINE_CACHE = Caffeine.newBuilder()
                .maximumSize(this.caffeineSize)
                .expireAfterAccess(this.forwardOnLinTime, TimeUnit.MINUTES)
                .recordStats()
                .removalListener(this::forwardDeviceExpired)
                .build(key -> null);
    }

    /**
     * 获取设备唯一标识
     *
     * @param identification
     * @param deviceType
     * @return
     */
    public static String onlineKey(String identification, String deviceType) {
        // Example: identification "A1" with deviceType "1" gives "A1_1". All three maps and the
        // close methods use this exact format.
        return new StringBuilder()
                .append(identification)
                .append("_")
                .append(deviceType)
                .toString();
    }

    /**
     * 获取在线设备信息
     *
     * @param identification
     * @param deviceType
     * @return
     */
    public OnlineDevice getDevice(String identification, String deviceType) {
        String key = onlineKey(identification, deviceType);
        // If the mapping function returns null, computeIfAbsent stores nothing. An unregistered
        // device therefore yields null and is looked up again on its next call. The function runs
        // while ConcurrentHashMap holds the key's bin, so it must not change
        // ONLINE_MONITOR_INFO_CACHE itself.
        return ONLINE_MONITOR_INFO_CACHE.computeIfAbsent(key, k -> {
            MonitorInfo monitorInfo = registerManager.getRegisteredMonitor(identification, deviceType);
            if (monitorInfo == null) {
                return null;
            }
            // This uses the ungated PublicVariable check, while the device's checkYuTong flag in
            // initOnlineDevice also requires isYuTongEnable.
            if (!PublicVariable.isYuTong(identification, deviceType)) {
                DEVICE_ONLINE_KEY_CACHE.put(monitorInfo.getDeviceId(), key);
            }
            return this.initOnlineDevice(identification, deviceType, monitorInfo);
        });
    }

    /**
     * 根据设备ID 获取在线设备信息
     *
     * @param deviceId
     * @return
     */
    public OnlineDevice getDeviceById(String deviceId) {
        String onlineKey = DEVICE_ONLINE_KEY_CACHE.get(deviceId);
        if (onlineKey == null) {
            return null;
        }
        return this.getDeviceByOnlineKey(onlineKey);
    }

    /**
     * 根据在线设备KEY 获取在线设备信息
     *
     * @param onlineKey
     * @return
     */
    public OnlineDevice getDeviceByOnlineKey(String onlineKey) {
        OnlineDevice device = ONLINE_MONITOR_INFO_CACHE.get(onlineKey);
        if (device != null) {
            DEVICE_ONLINE_KEY_CACHE.get(device.getDeviceId());
        }
        return device;
    }

    /**
     * 初始化在线设备信息
     *
     * @param identification
     * @param deviceType
     * @param monitorInfo
     * @return
     */
    private OnlineDevice initOnlineDevice(String identification, String deviceType, MonitorInfo monitorInfo) {
        OnlineDevice device = new OnlineDevice();
        device.setIdentification(identification);
        device.setDeviceType(deviceType);
        device.setMonitorInfo(monitorInfo);
        // The flag is fixed when the device is loaded. closeDeviceByOnlineKey and
        // removeDeviceStatus later read it to decide whether to clear the reverse index and run
        // status.
        device.setCheckYuTong(isYuTong(identification, deviceType));
        return device;
    }


    /**
     * 更新设备信息
     *
     * @param identification
     * @param monitorInfo
     */
    public void updateDevice(String identification, MonitorInfo monitorInfo) {
        // monitorInfo must be non-null because its device type forms the key. If the device is
        // registered but not yet cached, this call loads it first and then overwrites its monitor
        // info.
        OnlineDevice device = this.getDevice(identification, monitorInfo.getDeviceType());
        if (device == null) {
            return;
        }
        device.setMonitorInfo(monitorInfo);
    }

    /**
     * 判断 是否是 渝通设备
     * @param identification
     * @param deviceType
     * @return
     */
    public boolean isYuTong(String identification, String deviceType) {
        // Returns false whenever the system config has this feature off, whatever PublicVariable
        // says.
        if (!this.isYuTongEnable()) {
            return false;
        }
        return PublicVariable.isYuTong(identification, deviceType);
    }

    /**
     * 是否启用渝通
     * @return
     */
    public boolean isYuTongEnable() {
        return systemConfig.isYuTongEnable();
    }

    /**
     * 设备关闭(设备下线)
     *
     * @param identification 设备唯一标识
     * @param deviceType     设备类型
     */
    public void closeDevice(String identification, String deviceType) {
        this.closeDeviceByOnlineKey(onlineKey(identification, deviceType));
    }

    /**
     * 设备关闭(设备下线)
     *
     * @param deviceId 设备ID
     */
    public void closeDeviceById(String deviceId) {
        String onlineKey = DEVICE_ONLINE_KEY_CACHE.get(deviceId);
        // A blank or missing key means the device is not indexed, so there is nothing to close.
        if (StringUtils.isBlank(onlineKey)) {
            return;
        }
        this.closeDeviceByOnlineKey(onlineKey);
    }

    /**
     * 设备关闭(设备下线)
     *
     * @param onlineKey 在线设备KEY
     */
    public void closeDeviceByOnlineKey(String onlineKey) {
        try {
            // The device is removed before any cleanup. If getDevice runs at the same time, it
            // builds a fresh entry instead of returning this closing one.
            OnlineDevice device = ONLINE_MONITOR_INFO_CACHE.remove(onlineKey);
            if (device == null) {
                return;
            }
            if (!device.isCheckYuTong()) {
                DEVICE_ONLINE_KEY_CACHE.remove(device.getDeviceId());
                this.removeDeviceStatus(device);
            }
            // The channel is closed only when ChannelManager reports it as single, so a channel
            // that other devices still use stays open.
            if (device.getChannel() != null && ChannelManager.isSingle(device.getChannel())) {
                device.closeChannel();
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so closing never fails for callers such as
            // the cache removal listener.
            log.error("删除在线设备[{}]异常", onlineKey, e);
        }
    }

    /**
     * 删除设备运行状态
     *
     * @param device
     */
    private void removeDeviceStatus(OnlineDevice device) {
        // A missing monitor ID leaves no status key to build, and devices with checkYuTong set
        // keep their status.
        if (device == null || device.getMonitorId() == null || device.isCheckYuTong()) {
            return;
        }
        // Example: monitor ID "m1" gives "m1-vehiclestatus". The entry is dropped from
        // StatusManager and a DELETE is queued for Redis.
        String statusKey = String.format("%s-vehiclestatus", device.getMonitorId());
        this.statusManager.removeMonitorStatus(statusKey);
        RedisBeanQueue.putRedisBean(new RedisBean(statusKey, RedisBeanQueue.DELETE)); //删除值
        //是否开启 通知车辆运行状态
        if (this.systemConfig.isNoticStatusEnable() && device.getMonitorInfo() != null) {
            // Sends a status message of type 3337 for this device to the web clients, keyed by
            // device ID, only when the config enables notices.
            this.webClientManager.sendStatusMsgToWeb(MsgUtil.getMsg(3337, device), device.getDeviceId());
        }
    }

    /**
     * 转发设备缓存过期
     *
     * @param key   在线设备KEY
     * @param value
     * @param cause 移除原因
     */
    private void forwardDeviceExpired(String key, String value, RemovalCause cause) {
        // EXPLICIT comes from invalidation and REPLACED comes from each refresh put, so neither
        // means the device went quiet. EXPIRED, SIZE and COLLECTED fall through and take the
        // device offline.
        if (Objects.equals(cause.name(), RemovalCause.EXPLICIT.name())) {
            return;
        } else if (Objects.equals(cause.name(), RemovalCause.REPLACED.name())) {
            return;
        }
        this.closeDeviceByOnlineKey(key);
        log.info("第三方接入:{}|{} 超过({})分钟未上传数据，自动下线({})", key, value, this.forwardOnLinTime, cause.name());
    }


    /**
     * 保存指令
     *
     * @param msgId      指令
     * @param deviceType 协议类型
     * @param isUp       0为上行 1 为下行
     */
    public void saveInstruct(int msgId, int deviceType, int isUp, AbstractDevice device, String original) {
        try {
            // The header has sequence 0 and no mobile number, so onlineNum stays null unless a
            // device is passed. Any exception here is dropped without a log entry.
            T808MsgHead t808MsgHead = new T808MsgHead();
            t808MsgHead.setMsgID(msgId);
            t808MsgHead.setMsgSN(0);
            t808MsgHead.setDeviceType(String.valueOf(deviceType));
            this.saveInstruct(t808MsgHead, device, original, isUp);
        } catch (Exception e) {
        }
    }

    public void saveEncodeInstruct(T808MsgHead t808MsgHead,AbstractDevice device, String original) {
        // Encoded messages are stored with isUp 1 and decoded ones with isUp 0.
        this.saveInstruct(t808MsgHead, device, original, 1);
    }

    public void saveDecodeInstruct(T808MsgHead t808MsgHead,AbstractDevice device, String original) {
        this.saveInstruct(t808MsgHead, device, original, 0);
    }
    /**
     * 保存指令
     *
     * @param t808MsgHead
     * @param device
     * @param original
     * @param isUp
     */
    public void saveInstruct(T808MsgHead t808MsgHead,AbstractDevice device, String original, int isUp) {
        try {
            DeviceInstruct deviceInstruct = new DeviceInstruct();
            deviceInstruct.setMsgId(t808MsgHead.getMsgID());
            deviceInstruct.setOnlineNum(t808MsgHead.getMobile());
            deviceInstruct.setMsgSn(t808MsgHead.getMsgSN());
            if (StringUtils.isNotBlank(t808MsgHead.getDeviceType())) {
                deviceInstruct.setProtocol(Integer.valueOf(t808MsgHead.getDeviceType()));
            }
            // Device fields override the header: onlineNum becomes the device's identification and
            // protocol becomes its device type, or 0 when that is blank.
            if (device != null) {
                deviceInstruct.setMonitorId(device.getMonitorId());
                deviceInstruct.setMonitorName(device.getMonitorName());
                deviceInstruct.setOnlineNum(device.getIdentification());
                deviceInstruct.setProtocol(StringUtils.isNotBlank(device.getDeviceType()) ? Integer.parseInt(device.getDeviceType()) : 0);
            }
            deviceInstruct.setIsUp(isUp);
            deviceInstruct.setInstruct(original);
            this.messageQueue.sendToInstruct(deviceInstruct);
        } catch (Exception e) {
            log.error("保存指令[{}]异常", t808MsgHead.getMsgID(), e);
        }
    }

    /**
     * 保存指令
     *
     * @param msgId      指令
     * @param isUp       0为上行 1 为下行
     * @param identification 设备唯一标识
     * @param deviceType 协议类型
     * @param channel    连接通道
     * @param original    指令原文
     */
    public void saveInstruct(int msgId, int isUp, String identification, String deviceType, Channel channel, String original) {
        try {
            // A device already bound to the channel is preferred. Otherwise getDevice is used,
            // which may load a registered device into the online table as a side effect.
            OnlineDevice device = ChannelManager.getSingleDevice(channel);
            if (device == null) {
                device = this.getDevice(identification, deviceType);
            }
            T808MsgHead t808MsgHead = new T808MsgHead();
            t808MsgHead.setMsgSN(0);
            t808MsgHead.setMsgID(msgId);
            t808MsgHead.setMobile(identification);
            t808MsgHead.setDeviceType(deviceType);
            this.saveInstruct(t808MsgHead, device, original, isUp);
        } catch (Exception e) {
            log.error("保存指令[{}]异常", msgId, e);
        }
    }

    /**
     * 刷新转发设备在线状态
     *
     * @param identification 设备唯一标识
     * @param deviceType     设备类型
     */
    public void refreshForwardOnLinStatus(String identification, String deviceType) {
        // Each put writes a new timestamp and resets the access-based expiry. Replacing an
        // existing value fires the listener with REPLACED, which it ignores.
        FORWARD_ONLINE_CACHE.put(onlineKey(identification, deviceType), SystemTimeClock.getNowTime());
    }

    /**
     * 获取在线设备数量
     *
     * @return
     */
    public Map<String, Integer> getOnlineCount() {
        Map<String, Integer> count = new HashMap<>();
        count.put("onlineCount", ONLINE_MONITOR_INFO_CACHE.size());
        // recvCount is the number of third-party devices currently tracked by the forward cache.
        count.put("recvCount", FORWARD_ONLINE_CACHE.asMap().size());
        return count;
    }

    /**
     * 第三方接入 在线状态监测
     */
    public void cleanUpForwardOnlineCache() {
        // Caffeine does expiry work lazily during cache activity. Calling cleanUp on a schedule
        // makes sure that idle devices are removed and closed even when no traffic reaches the
        // cache.
        FORWARD_ONLINE_CACHE.cleanUp();
    }

    public JSONObject getDeviceCountByDeviceKey() {
        //按 协议类型_监控对象类型 统计在线数量
        Map<String, Integer> deviceTypeCount = new TreeMap<>();
        // ConcurrentHashMap iteration is weakly consistent, so devices added or closed during the
        // loop may or may not be counted.
        for (Map.Entry<String, OnlineDevice> entry : ONLINE_MONITOR_INFO_CACHE.entrySet()) {
            AbstractDevice abstractDevice = entry.getValue();
            Integer monitorType = abstractDevice.getMonitorType();
            String deviceType = abstractDevice.getDeviceType();
            String key = new StringBuilder()
                    .append(deviceType)
                    .append("_")
                    .append(monitorType)
                    .toString();
            // The first device for a key stores 1 and each later one adds 1. Example: three online
            // devices of type "1" with monitor type 0 give "1_0" → 3.
            deviceTypeCount.compute(key, (k, v) -> {
                if (v == null) {
                    return 1;
                }
                return v + 1;
            });
        }

        Set<String> setKeys = deviceTypeCount.keySet();
        // Index i of each array holds device types 0, 1, 2, 3, 5, 6, 8, 9, 10 in that order. vInts
        // is for monitor type 0, pInts for 1 and tInts for 2. A slot with no devices stays null
        // rather than 0.
        Integer[] vInts = new Integer[9];
        Integer[] pInts = new Integer[9];
        Integer[] tInts = new Integer[9];
        for (String k : setKeys) {
            switch (k) {
                case "0_0":
                    vInts[0] = deviceTypeCount.get(k);
                    break;
                case "1_0":
                    vInts[1] = deviceTypeCount.get(k);
                    break;
                case "2_0":
                    vInts[2] = deviceTypeCount.get(k);
                    break;
                case "3_0":
                    vInts[3] = deviceTypeCount.get(k);
                    break;
                case "5_0":
                    vInts[4] = deviceTypeCount.get(k);
                    break;
                case "6_0":
                    vInts[5] = deviceTypeCount.get(k);
                    break;
                case "8_0":
                    vInts[6] = deviceTypeCount.get(k);
                    break;
                case "9_0":
                    vInts[7] = deviceTypeCount.get(k);
                    break;
                case "10_0":
                    vInts[8] = deviceTypeCount.get(k);
                    break;

                case "0_1":
                    pInts[0] = deviceTypeCount.get(k);
                    break;

                case "1_1":
                    pInts[1] = deviceTypeCount.get(k);
                    break;

                case "2_1":
                    pInts[2] = deviceTypeCount.get(k);
                    break;

                case "3_1":
                    pInts[3] = deviceTypeCount.get(k);
                    break;

                case "5_1":
                    pInts[4] = deviceTypeCount.get(k);
                    break;

                case "6_1":
                    pInts[5] = deviceTypeCount.get(k);
                    break;
                case "8_1":
                    pInts[6] = deviceTypeCount.get(k);
                    break;

                case "9_1":
                    pInts[7] = deviceTypeCount.get(k);
                    break;

                case "10_1":
                    pInts[8] = deviceTypeCount.get(k);
                    break;

                case "0_2":
                    tInts[0] = deviceTypeCount.get(k);
                    break;

                case "1_2":
                    tInts[1] = deviceTypeCount.get(k);
                    break;

                case "2_2":
                    tInts[2] = deviceTypeCount.get(k);
                    break;

                case "3_2":
                    tInts[3] = deviceTypeCount.get(k);
                    break;

                case "5_2":
                    tInts[4] = deviceTypeCount.get(k);
                    break;
                case "6_2":
                    tInts[5] = deviceTypeCount.get(k);
                    break;
                case "8_2":
                    tInts[6] = deviceTypeCount.get(k);
                    break;
                case "9_2":
                    tInts[7] = deviceTypeCount.get(k);
                    break;
                case "10_2":
                    tInts[8] = deviceTypeCount.get(k);
                    break;
                // Keys for any other device type or monitor type, such as "4_0" or "1_3", are
                // counted but not reported.
                default:
                    break;
            }
        }
        JSONObject result = new JSONObject();
        result.put("vInts", vInts);
        result.put("pInts", pInts);
        result.put("tInts", tInts);
        // runCount is the number of entries StatusManager currently holds, read separately from
        // the online table.
        result.put("runCount", this.statusManager.monitorStatusSize());
        return result;
    }
}
