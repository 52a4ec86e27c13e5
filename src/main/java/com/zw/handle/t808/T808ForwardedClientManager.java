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

    private Map<String, Set<String>> subscribeThridMap;

    /**
     * 获取第三方信息
     */
    private Map<String, ThirdPlatForm> thridPlatMap = new ConcurrentHashMap<>();

    /**
     * 第三方平台IP验证
     */
    private Map<String, List<String>> addressMap = new ConcurrentHashMap<>();

    /**
     * 是否没有任何转发订阅
     *
     * @return boolean
     */
    public boolean isSubscribe() {
        return subscribeThridMap.isEmpty();
    }

    private T808ForwardedClientManager() {
        subscribeThridMap = new ConcurrentHashMap<>();
    }

    public boolean checkChanel(Channel channel) {
        if (isSubscribe()) return false;
        // 验证地址
        String address = channel.remoteAddress().toString().split("/")[1].split(":")[0];
        if (addressMap.containsKey(address)) return true;
        return false;
    }

    @Override
    public void cacheUselessClear() {
    }

    public synchronized void addThridPlatMap(ThirdPlatForm platForm) {
        thridPlatMap.put(platForm.getId(), platForm);
        List<String> stringList = new ArrayList<>();
        if (addressMap.containsKey(platForm.getPlatformIp())) {
            stringList = addressMap.get(platForm.getPlatformIp());
        }
        if (!stringList.contains(platForm.getId())) {
            stringList.add(platForm.getId());
            addressMap.put(platForm.getPlatformIp(), stringList);
        }
        List<String> list = vehicleDao.findSimNumberByFormId(platForm.getId());
        subscribe(platForm.getId(), list);

        stringList = null;
    }

    public synchronized void removeThridPlatMap(String plateId) {
        if (thridPlatMap.isEmpty()) return;
        ThirdPlatForm platForm = thridPlatMap.get(plateId);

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

        thridPlatMap.remove(plateId);
        canSubscribe(plateId);

        stringList = null;
    }

    public synchronized void subscribe(String id, List<String> deviceNumbers) {
        Set<String> thrid = null;
        for (String identification : deviceNumbers) {
            thrid = ConcurrentHashMap.newKeySet();
            if (subscribeThridMap.containsKey(identification)) {
                thrid = subscribeThridMap.get(identification);
            }
            thrid.add(id);
            subscribeThridMap.put(identification, thrid);
        }
        thrid = null;
    }


    public synchronized void canSubscribe(String id, List<String> deviceNumbers) {
        Set<String> thrid = null;
        for (String identification : deviceNumbers) {
            if (!subscribeThridMap.containsKey(identification)) continue;
            thrid = subscribeThridMap.get(identification);
            thrid.remove(id);
            if (thrid.isEmpty()) {
                subscribeThridMap.remove(identification);
            } else {
                subscribeThridMap.put(identification, thrid);
            }
        }
    }


    public synchronized void canSubscribe(String id) {
        String identification = "";
        Set<String> thrid = null;
        for (Map.Entry<String, Set<String>> entry : subscribeThridMap.entrySet()) {
            identification = entry.getKey();
            thrid = entry.getValue();
            thrid.remove(id);
            if (thrid.isEmpty()) {
                subscribeThridMap.remove(identification);
            } else {
                subscribeThridMap.put(identification, thrid);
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
        if (!subscribeThridMap.containsKey(identification)) return;
        Set<String> thirds = subscribeThridMap.get(identification);
        MonitorInfo monitorInfo = registerManager.getRegisteredMonitor(identification, deviceType);
        if (thirds == null || thirds.isEmpty() || monitorInfo == null) {
            return;
        }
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
            ThirdPlatForm platForm = thridPlatMap.get(thirdId);
            if (platForm == null || Objects.equals(address, platForm.getPlatformIp())) {
                continue;
            }
            msgDesc.setUuid(thirdId);
            message = new Message();
            message.setDesc(msgDesc);
            message.setData(getThirdMessage(platForm, original));
            queue.sendToT808Msg(message);
        }
    }

    private JSONObject getThirdMessage(ThirdPlatForm thirdPlatForm, byte[] original) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("third", thirdPlatForm);
        jsonObject.put("original", original);
        return jsonObject;
    }

}
