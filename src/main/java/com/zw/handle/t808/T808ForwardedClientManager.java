/*
 * Keeps the third-party platforms that receive forwarded T808 traffic and relays device messages
 * to them through the Kafka queue. addThirdPlatMap stores a platform by ID, indexes its ID under
 * its IP in addressMap, and subscribes it to the SIM numbers that vehicleDao returns for it;
 * removeThirdPlatMap undoes all three. subscribeThirdMap maps each device identification to the
 * platform IDs subscribed to it, and sendMsg reads it to build one Message per subscribed platform
 * for queue.sendToT808Msg. checkChannel uses addressMap to return true only for connections whose
 * remote IP belongs to a registered platform, and only while some subscription exists. The methods
 * that change the maps are synchronized on the instance, while readers rely on the concurrent maps
 * alone.
 */
package com.zw.handle.t808;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.component.AbstractManager;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.db.ThirdPlatForm;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.utils.MsgUtil;
import com.zw.dao.VehicleDao;
import com.zw.handle.RegisterManager;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description <p>T808 - 第三方客户端管理器</p>
 */
@Component
public class T808ForwardedClientManager extends AbstractManager {

    private Logger log = LoggerFactory.getLogger(T808ForwardedClientManager.class);

    @Autowired
    private RegisterManager registerManager;

    @Autowired
    private KafkaProducerQueue queue;

    @Autowired
    private VehicleDao vehicleDao;

    /**
     * Device identification (the SIM numbers passed to subscribe) to the IDs of the platforms
     * subscribed to it; a key is removed once its set empties, so isSubscribeEmpty means no device
     * is forwarded anywhere.
     */
    private Map<String, Set<String>> subscribeThirdMap;

    /**
     * 获取第三方信息
     */
    private Map<String, ThirdPlatForm> thirdPlatMap = new ConcurrentHashMap<>();

    /**
     * 第三方平台IP验证
     */
    private Map<String, List<String>> addressMap = new ConcurrentHashMap<>();

    /**
     * 是否没有任何转发订阅
     *
     * @return boolean
     */
    public boolean isSubscribeEmpty() {
        return subscribeThirdMap.isEmpty();
    }

    /**
     * The subscription map is created here, so isSubscribeEmpty and sendMsg never find it null,
     * even before any platform is added.
     */
    private T808ForwardedClientManager() {
        subscribeThirdMap = new ConcurrentHashMap<>();
    }

    public boolean checkChannel(Channel channel) {
        // With no subscription at all, every channel is rejected, even one from a registered
        // platform IP.
        if (isSubscribeEmpty()) return false;
        // 验证地址
        String address = channel.remoteAddress().toString().split("/")[1].split(":")[0];
        if (addressMap.containsKey(address)) return true;
        return false;
    }

    @Override
    public void cacheUselessClear() {
    }

    /**
     * Re-adding the same platform ID replaces its stored record; the contains check keeps the ID
     * listed only once under its IP.
     */
    public synchronized void addThirdPlatMap(ThirdPlatForm platForm) {
        thirdPlatMap.put(platForm.getId(), platForm);
        List<String> stringList = new ArrayList<>();
        if (addressMap.containsKey(platForm.getPlatformIp())) {
            stringList = addressMap.get(platForm.getPlatformIp());
        }
        if (!stringList.contains(platForm.getId())) {
            stringList.add(platForm.getId());
            addressMap.put(platForm.getPlatformIp(), stringList);
        }
        // subscribe adds to existing sets, so devices this platform shares with other platforms
        // keep those other subscribers.
        List<String> list = vehicleDao.findSimNumberByFormId(platForm.getId());
        subscribe(platForm.getId(), list);

        stringList = null;
    }

    /**
     * Returns without change for an unknown ID; otherwise drops the ID from its IP's list, removes
     * the IP key once no platform is left on it, then forgets the platform and every subscription
     * naming it.
     */
    public synchronized void removeThirdPlatMap(String platformId) {
        if (thirdPlatMap.isEmpty()) return;
        ThirdPlatForm platForm = thirdPlatMap.get(platformId);

        if (platForm == null) return;
        List<String> stringList = new ArrayList<>();
        if (addressMap.containsKey(platForm.getPlatformIp())) {
            stringList = addressMap.get(platForm.getPlatformIp());
        }
        stringList.remove(platForm.getId());
        if (stringList == null || stringList.isEmpty()) {
            addressMap.remove(platForm.getPlatformIp());
        } else {
            addressMap.put(platForm.getPlatformIp(), stringList);
        }

        thirdPlatMap.remove(platformId);
        // The one-argument overload scans every device, because the platform's device list is not
        // fetched again here.
        cancelSubscribe(platformId);

        stringList = null;
    }

    /**
     * For each device identification, adds id to that device's platform set, creating a concurrent
     * set on first use; an empty list changes nothing and a repeated ID is absorbed by the set.
     * Example: subscribe("p1", ["A"]) then subscribe("p2", ["A"]) leaves A mapped to {p1, p2}.
     */
    public synchronized void subscribe(String id, List<String> deviceNumbers) {
        Set<String> third = null;
        for (String identification : deviceNumbers) {
            third = ConcurrentHashMap.newKeySet();
            if (subscribeThirdMap.containsKey(identification)) {
                third = subscribeThirdMap.get(identification);
            }
            third.add(id);
            subscribeThirdMap.put(identification, third);
        }
        third = null;
    }


    /**
     * Removes id only from the listed devices, skipping ones with no subscribers, and deletes a
     * device key whose set becomes empty so sendMsg stops at its first check for that device.
     */
    public synchronized void cancelSubscribe(String id, List<String> deviceNumbers) {
        Set<String> third = null;
        for (String identification : deviceNumbers) {
            if (!subscribeThirdMap.containsKey(identification)) continue;
            third = subscribeThirdMap.get(identification);
            third.remove(id);
            if (third.isEmpty()) {
                subscribeThirdMap.remove(identification);
            } else {
                subscribeThirdMap.put(identification, third);
            }
        }
    }


    /**
     * Walks every device entry rather than a given list; ConcurrentHashMap iteration tolerates the
     * removals made inside the loop.
     */
    public synchronized void cancelSubscribe(String id) {
        String identification = "";
        Set<String> third = null;
        for (Map.Entry<String, Set<String>> entry : subscribeThirdMap.entrySet()) {
            identification = entry.getKey();
            third = entry.getValue();
            third.remove(id);
            if (third.isEmpty()) {
                subscribeThirdMap.remove(identification);
            } else {
                subscribeThirdMap.put(identification, third);
            }
        }

    }

    /**
     * 推送808 相关信息
     *
     * @param identification
     * @param deviceType
     * @param original
     * @param channel
     */
    public void sendMsg(String identification, String deviceType, byte[] original, Channel channel) {
        // Nothing is sent when the device has no subscribers or is not registered under the given
        // device type, because the message description is filled from the registered monitor.
        if (!subscribeThirdMap.containsKey(identification)) return;
        Set<String> thirds = subscribeThirdMap.get(identification);
        MonitorInfo monitorInfo = registerManager.getRegisteredMonitor(identification, deviceType);
        if (thirds == null || thirds.isEmpty() || monitorInfo == null) {
            return;
        }
        // A platform whose configured IP equals this sender address is skipped below, so a message
        // arriving from a platform's own address is not queued back to it.
        String address = MsgUtil.getIpByChannel(channel);
        MsgDesc msgDesc = new MsgDesc();
        msgDesc.setMessageType(1);
        msgDesc.setMonitorId(monitorInfo.getMonitorId());
        msgDesc.setMonitorName(monitorInfo.getMonitorName());
        msgDesc.setDeviceId(monitorInfo.getDeviceId());
        msgDesc.setMonitorType(monitorInfo.getMonitorType());
        msgDesc.setDeviceNumber(monitorInfo.getDeviceNumber());
        msgDesc.setMobile(monitorInfo.getSimcardNumber());
        Message message = null;
        for (String thirdId : thirds) {
            log.debug("唯一标识转发:{}|{}", identification, thirdId);
            ThirdPlatForm platForm = thirdPlatMap.get(thirdId);
            if (platForm == null || Objects.equals(address, platForm.getPlatformIp())) {
                continue;
            }
            // uuid carries the target platform ID; each Message wraps the platform record and the
            // raw frame through getThirdMessage.
            msgDesc.setUuid(thirdId);
            message = new Message();
            message.setDesc(msgDesc);
            message.setData(getThirdMessage(platForm, original));
            queue.sendToT808Msg(message);
        }
    }

    /**
     * Payload holds the platform record under "third" and the untouched original frame bytes under
     * "original".
     */
    private JSONObject getThirdMessage(ThirdPlatForm thirdPlatForm, byte[] original) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("third", thirdPlatForm);
        jsonObject.put("original", original);
        return jsonObject;
    }

}
