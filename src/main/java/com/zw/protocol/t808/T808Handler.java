/*
 * Processes decoded JT/T 808 messages from terminals. One shared instance serves all channels, so
 * the device for a connection is kept in ChannelManager. A direct connection holds one device,
 * while a channel from a third-party platform is marked multi and resolves its device per message
 * from the header's mobile and device type. Each message is logged, forwarded raw and recorded as
 * hex, then dispatched by message id to T808MessageUtil. Closing a channel closes its devices
 * unless one has moved to another channel.
 */
package com.zw.protocol.t808;

import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.utils.ConstantUtil;
import com.zw.common.utils.T808Util;
import com.zw.handle.ChannelManager;
import com.zw.handle.DeviceManager;
import com.zw.handle.t808.T808ForwardedClientManager;
import com.zw.protocol.util.T808MessageUtil;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 808消息处理
 */
@Component
@ChannelHandler.Sharable
public class T808Handler extends SimpleChannelInboundHandler<T808Message> {

    @Value("${t808.forceAuth}")
    private boolean forceAuth;

    @Autowired
    private T808MessageUtil t808MessageUtil;

    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private T808ForwardedClientManager forwardedClientManager;

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        // 第三方平台接入: 一个通道多个设备
        if (forwardedClientManager.checkChannel(ctx.channel())) {
            ChannelManager.markMulti(ctx.channel());
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, T808Message msg) {
        Channel channel = ctx.channel();
        T808MsgHead head = msg.getMsgHead();
        String mobile = head.getMobile();
        String deviceType = head.getDeviceType();
        Integer msgId = head.getMsgID();
        OnlineDevice device = ChannelManager.getSingleDevice(channel);
        // On multi channels the lookup runs for every message because each one may come from a
        // different terminal. A found device is also attached to the channel so channelInactive
        // can close it.
        if (!ChannelManager.isSingle(channel)) {
            device = deviceManager.getDevice(mobile, deviceType);
            deviceManager.refreshForwardOnLinStatus(mobile, deviceType);
            if (device != null) {
                ChannelManager.setMultiDevice(channel, device);
            }
        }
        t808MessageUtil.printLog("T808", msg, msgId, device);
        // Forwarding and saving happen before the body check, so messages from unknown devices or
        // with empty bodies are still passed on and recorded.
        forwardedClientManager.sendMsg(mobile, deviceType, msg.getOriginal(), channel);
        deviceManager.saveDecodeInstruct(head, device, ByteBufUtil.hexDump(msg.getOriginal()));
        if (t808MessageUtil.checkNullBody(msg, device, ctx)) {
            return;
        }
        // 0x0102 skips this call; its case below refreshes the heartbeat using the channel's
        // device read after authDevice runs.
        if (device != null && msgId != 0x0102) {
            t808MessageUtil.deviceHeart(msgId, device);
        }
        switch (msgId) {
            case 0x0100:
                t808MessageUtil.register(ctx, msg, device, forceAuth);
                break;
            case 0x0102:
                t808MessageUtil.authDevice(ctx, msg, device);
                t808MessageUtil.deviceHeart(msgId, ChannelManager.getSingleDevice(channel));
                break;
            // Heartbeat (0x0002) only needs the general reply; logout (0x0003) replies first and
            // then closes the device.
            case 0x0002:
                commonAck(channel, device, head);
                break;
            case 0x0003:
                commonAck(channel, device, head);
                deviceManager.closeDevice(mobile, deviceType);
                break;
            case 0x0004:
                t808MessageUtil.serverTimeReq(channel, device, msg);
                break;
            // Location report, location query reply and batch location upload share one path.
            case 0x0200:
            case 0x0201:
            case 0x0704:
                t808MessageUtil.t808LocationHandle(msg, device, ctx);
                break;
            case 0x0801:
                t808MessageUtil.multimediaAck(device, msg, channel);
                break;
            // Stored only for a known device, but the reply is sent either way, with result 1 for
            // an unknown device.
            case 0x0E10:
                if (device != null) {
                    t808MessageUtil.messageToStorage(msg, device, channel);
                }
                commonAck(channel, device, head);
                break;
            default:
                // Any other id from an unknown device gets a general reply with result 1 and no
                // further processing.
                if (device == null) {
                    T808Util.commonAck(channel, head, 1);
                } else {
                    t808MessageUtil.currencyHandle(ctx, msg, device, false);
                }
                break;
        }
    }

    /**
     * 通用应答: 已知设备结果0, 未知设备结果1
     */
    private void commonAck(Channel channel, OnlineDevice device, T808MsgHead head) {
        if (device == null) {
            T808Util.commonAck(channel, head, 1);
        } else {
            // The reply's own serial comes from the known device; an unknown device's reply is
            // built by T808Util alone.
            t808MessageUtil.DeviceCommonAck(channel, device.getMsgSn(), head, 0);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        Channel channel = ctx.channel();
        if (ChannelManager.isSingle(channel)) {
            OnlineDevice device = ChannelManager.getSingleDevice(channel);
            // Skips closing when the device already uses another channel, e.g. after reconnecting,
            // so the end of a stale connection does not close the new session.
            if (device != null && (device.getChannel() == null || device.getChannel() == channel)) {
                deviceManager.closeDevice(device.getIdentification(), device.getDeviceType());
            }
            return;
        }
        // A multi channel closes every device attached to it while it was active.
        ChannelManager.getMultiDevices(channel).forEach(device -> deviceManager.closeDevice(device.getIdentification(), device.getDeviceType()));
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        ConstantUtil.linkErrorClose("协议项目(T808)", ctx.channel().toString(), cause);
        // Closing after logging leads Netty on to channelInactive, which does the device cleanup.
        ctx.close();
    }
}
