/*
 * Builds the envelope objects passed between handlers: a MsgDesc filled from monitor info, a
 * Message wrapping a desc and data, an 808 message with a fresh head, and an 809 message around a
 * vehicle body. getDesc is the shared step, and the Message builders differ only in what data they
 * attach and whether they mark the desc as storage.
 */
package com.zw.common.utils;

import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainVehicleInfo;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;

/**
 * 消息构建工具
 */
public class MsgUtil {

    /**
     * 消息描述(监控对象信息)
     */
    public static MsgDesc getDesc(Integer msgId, MonitorInfo monitorInfo) {
        MsgDesc desc = new MsgDesc();
        desc.setMsgID(msgId);
        // A null monitor leaves every monitor field null and keeps only the message ID, so a
        // device with no monitor still produces a desc.
        if (monitorInfo != null) {
            desc.setMonitorId(monitorInfo.getMonitorId());
            desc.setMonitorName(monitorInfo.getMonitorName());
            desc.setMonitorType(monitorInfo.getMonitorType());
            desc.setDeviceId(monitorInfo.getDeviceId());
            desc.setDeviceNumber(monitorInfo.getDeviceNumber());
            desc.setMobile(monitorInfo.getSimcardNumber());
        }
        return desc;
    }

    public static Message getMsg(Integer msgId, OnlineDevice device) {
        Message message = new Message();
        // The desc carries no data. device must be non-null because getMonitorInfo is called on
        // it.
        message.setDesc(getDesc(msgId, device.getMonitorInfo()));
        return message;
    }

    public static Message getMsg(T808Message msg, MonitorInfo monitorInfo) {
        Message message = new Message();
        message.setDesc(getDesc(msg.getMsgHead().getMsgID(), monitorInfo));
        message.setData(msg);
        return message;
    }

    /**
     * 存储消息
     */
    public static Message getStorageMsg(T808Message msg, MonitorInfo monitorInfo) {
        Message message = getMsg(msg, monitorInfo);
        // Type 2 marks the desc as a storage message, and the other builders leave messageType
        // unset.
        message.getDesc().setMessageType(2);
        return message;
    }

    public static T809Message getT809Message(int msgId, MainVehicleInfo info) {
        T809Message message = new T809Message();
        message.setMsgID(msgId);
        message.setMsgBody(info);
        return message;
    }

    public static T808Message getT808Msg(int msgId, int msgSn, String mobile, T808MsgBody body) {
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(msgId);
        head.setMsgSN(msgSn);
        head.setMobile(mobile);
        return new T808Message(head, body);
    }

    public static String getIpByChannel(Channel channel) {
        // Requires a connected channel whose remote address is an InetSocketAddress; otherwise the
        // cast or the dereference throws.
        return ((InetSocketAddress) channel.remoteAddress()).getAddress().getHostAddress();
    }
}
