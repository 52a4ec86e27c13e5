/*
 * Sends the platform general acknowledgement back over a Netty channel, using MsgUtil to build the
 * 808 message.
 */
package com.zw.common.utils;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.PlantGeAck;

import io.netty.channel.Channel;

public class T808Util {

    /**
     * 平台通用应答(0x8001)
     *
     * @param result 0:成功/确认 1:失败 2:消息有误 3:不支持 4:报警处理确认
     */
    public static void commonAck(Channel channel, T808MsgHead head, int result) {
        PlantGeAck ack = new PlantGeAck();
        ack.setMsgSNACK(head.getMsgSN());
        ack.setMsgIDACK(head.getMsgID());
        ack.setRegRet(result);
        // The reply echoes the incoming serial number both in the ack body and as its own head
        // serial.
        T808Message message = getT808Msg(0x8001, head.getMsgSN(), head.getMobile(), ack);
        // Copies the device and protocol type from the request head, so the reply carries the same
        // protocol settings as the request.
        message.getMsgHead().setDeviceType(head.getDeviceType());
        message.getMsgHead().setProtocolType(head.getProtocolType());
        channel.writeAndFlush(message);
    }

    public static T808Message getT808Msg(int msgId, int msgSn, String mobile, T808MsgBody body) {
        return MsgUtil.getT808Msg(msgId, msgSn, mobile, body);
    }
}
