/*
 * A connected terminal: its Netty channel, bound monitor info, region and model data, and timing
 * fields. Outgoing 808 messages go through writeAndFlush, which fills in a missing protocol type
 * and does nothing when no channel is attached. getMsgSn hands out downlink serial numbers from
 * one shared counter.
 */
package com.zw.common.domain.device;

import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.t808.T808Message;

import io.netty.channel.Channel;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 在线设备
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OnlineDevice extends AbstractDevice {
    private MonitorInfo monitorInfo;
    private Channel channel;
    private boolean checkYuTong;
    private Integer provinceId;
    private Integer cityId;
    private String manufacturerId;
    private String deviceModelNumber;
    /**
     * 最后通讯时间(秒)
     */
    private Long lastTime = 0L;
    private Long lastLocationTime;
    private Long durationTime;
    private Integer runType;
    /**
     * 下行流水号
     */
    private final AtomicInteger serialNumber = new AtomicInteger();

    public String getDeviceId() {
        return monitorInfo == null ? null : monitorInfo.getDeviceId();
    }

    public String getSimcardNumber() {
        // Falls back to the terminal identifier when no monitor is bound.
        return monitorInfo == null ? getIdentification() : monitorInfo.getSimcardNumber();
    }

    /**
     * 获取下一个下行流水号
     */
    public Integer getMsgSn() {
        // Masked to 16 bits, so after 65535 the next value is 0. When the int counter itself wraps
        // from Integer.MAX_VALUE, the mask still yields 0, so every result stays in 0 to 65535.
        return serialNumber.incrementAndGet() & 0xFFFF;
    }

    public void closeChannel() {
        if (channel != null) {
            channel.close();
        }
    }

    public void writeAndFlush(T808Message msg) {
        if (channel == null) {
            return;
        }
        if (msg.getMsgHead().getDeviceType() == null) {
            msg.getMsgHead().setDeviceType(getDeviceType());
        }
        channel.writeAndFlush(msg);
    }

    public void sendMsg(T808Message msg) {
        writeAndFlush(msg);
    }
}
