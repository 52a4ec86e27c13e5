/*
 * Tracks which online devices a Netty channel serves by storing them as channel attributes. A
 * direct terminal connection holds one device, and a channel carrying many devices holds a map
 * keyed by online key. A channel counts as single until markMulti installs the map, and after that
 * it stays multi. updateAuthChannel moves a device to a new channel and closes its previous
 * single-device channel.
 */
package com.zw.handle;

import com.zw.common.domain.device.OnlineDevice;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接通道与设备的对应关系
 */
public class ChannelManager {

    private static final AttributeKey<OnlineDevice> SINGLE_DEVICE = AttributeKey.valueOf("singleDevice");

    /**
     * 第三方接入(一个通道多个设备)
     */
    private static final AttributeKey<Map<String, OnlineDevice>> MULTI_DEVICE = AttributeKey.valueOf("multiDevice");

    public static boolean isSingle(Channel channel) {
        return channel.attr(MULTI_DEVICE).get() == null;
    }

    public static void markMulti(Channel channel) {
        // setIfAbsent keeps an existing map, so repeated calls never discard devices that are
        // already registered.
        channel.attr(MULTI_DEVICE).setIfAbsent(new ConcurrentHashMap<>());
    }

    public static void setSingleDevice(Channel channel, OnlineDevice device) {
        channel.attr(SINGLE_DEVICE).set(device);
        // A channel already bound to the device is left unchanged.
        if (device.getChannel() == null) {
            device.setChannel(channel);
        }
    }

    public static void setMultiDevice(Channel channel, OnlineDevice device) {
        markMulti(channel);
        channel.attr(MULTI_DEVICE).get().put(DeviceManager.onlineKey(device.getIdentification(), device.getDeviceType()), device);
        device.setChannel(channel);
    }

    public static OnlineDevice getSingleDevice(Channel channel) {
        return channel.attr(SINGLE_DEVICE).get();
    }

    public static Collection<OnlineDevice> getMultiDevices(Channel channel) {
        Map<String, OnlineDevice> devices = channel.attr(MULTI_DEVICE).get();
        return devices == null ? List.of() : devices.values();
    }

    /**
     * 鉴权通过: 设备绑定新通道, 关闭该设备的旧通道
     */
    public static void updateAuthChannel(OnlineDevice device, Channel channel) {
        Channel old = device.getChannel();
        device.setChannel(channel);
        // Only an old channel that is different and single-device is cleared and closed. A shared
        // multi-device channel stays open for its other devices.
        if (old != null && old != channel && isSingle(old)) {
            old.attr(SINGLE_DEVICE).set(null);
            old.close();
        }
    }
}
