/*
 * Keeps connected web client channels keyed by remote address and, per device ID, the set of
 * client addresses waiting for that device's replies. Messages are serialized to JSON, ended with
 * a newline and written to channels. Device-specific sends go only to the waiting clients and fall
 * back to a broadcast when none are registered. Location data always goes to Kafka first, and to
 * web clients only when the flag asks for it.
 */
package com.zw.handle.web;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.message.LocationStromInfo;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.utils.MsgUtil;

import io.netty.channel.Channel;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * web端客户端管理
 */
@Component
public class WebClientManager {

    /**
     * 客户端地址 - 连接通道
     */
    private static final Map<String, Channel> CLIENTS = new ConcurrentHashMap<>();

    /**
     * 设备ID - 等待该设备应答的客户端地址
     */
    private static final Map<String, Set<String>> DEVICE_CLIENTS = new ConcurrentHashMap<>();

    @Autowired
    private KafkaProducerQueue kafkaQueue;

    public void addClient(Channel channel) {
        // putIfAbsent keeps the first channel seen for an address.
        CLIENTS.putIfAbsent(channel.remoteAddress().toString(), channel);
    }

    public static void removeClient(String address) {
        CLIENTS.remove(address);
        // Also removes the address from every device's waiting set. A set left empty stays in the
        // map, and sends for that device then become broadcasts.
        DEVICE_CLIENTS.values().forEach(clients -> clients.remove(address));
    }

    /**
     * 记录等待设备应答的客户端
     */
    public void addDeviceClient(String deviceId, String address) {
        DEVICE_CLIENTS.computeIfAbsent(deviceId, k -> ConcurrentHashMap.newKeySet()).add(address);
    }

    public void sendMsgToAll(Message message) {
        sendMsgToAll(JSON.toJSONString(message));
    }

    public void sendMsgToAll(String message) {
        // Appends a newline to each message before writing, and sends the same text to every
        // registered channel.
        CLIENTS.values().forEach(channel -> channel.writeAndFlush(message + "\n"));
    }

    public void sendAckMsgToWeb(String deviceId, Integer msgId, Message message) {
        sendToDeviceClients(deviceId, message);
    }

    public void sendStatusMsgToWeb(Message message, String deviceId) {
        sendToDeviceClients(deviceId, message);
    }

    /**
     * 发送给等待该设备应答的客户端, 无则发送给所有客户端
     */
    private void sendToDeviceClients(String deviceId, Message message) {
        Set<String> addresses = deviceId == null ? null : DEVICE_CLIENTS.get(deviceId);
        if (addresses == null || addresses.isEmpty()) {
            sendMsgToAll(message);
            return;
        }
        String text = JSON.toJSONString(message) + "\n";
        // Addresses with no live client are skipped, and the JSON is serialized once for all
        // recipients.
        addresses.stream().map(CLIENTS::get).filter(channel -> channel != null).forEach(channel -> channel.writeAndFlush(text));
    }

    /**
     * 位置信息: 进入定位主题, 需要时发送给web端
     */
    public void sendLocationToWeb(OnlineDevice device, LocationStromInfo stromInfo, T808MsgHead head, boolean isSendToClbs) {
        kafkaQueue.sendToLocation(stromInfo);
        if (isSendToClbs) {
            Message message = new Message();
            message.setDesc(MsgUtil.getDesc(head.getMsgID(), device.getMonitorInfo()));
            message.setData(stromInfo.getLocationInfo());
            sendMsgToAll(message);
        }
    }
}
