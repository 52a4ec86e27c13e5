/*
 * Handles JSON messages from web clients on the Netty channel they arrived on. Message ids 0x8000
 * to 0x9FFF become 808 commands for an online terminal: the body type is picked from BODY_TYPES,
 * and for 809 platforms the reply route is stored in JTT809MsgCache before sending. Ids 3338 to
 * 3342 run management actions on DeviceManager or T808ForwardedClientManager. Replies reuse the
 * request's MsgDesc and are written back as one JSON text ending in a newline. Each incoming
 * message first registers its channel with WebClientManager.
 */
package com.zw.handle.web;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.cache.JTT809MsgCache;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.db.ThirdPlatForm;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.message.MsgDesc;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.CallBack;
import com.zw.common.domain.t808.body.QueryAreaRoute;
import com.zw.common.domain.t808.body.TakePhoto;
import com.zw.common.domain.t808.body.TerminalControl;
import com.zw.common.domain.t808.body.TextMessage;
import com.zw.common.domain.t808.body.TravelRecordCollect;
import com.zw.common.domain.t808.body.version11.SetParam11;
import com.zw.common.domain.t808.f3.PenetrateDown13;
import com.zw.common.domain.t808.video.FileUpload;
import com.zw.common.domain.t808.video.FileUploadControl;
import com.zw.common.domain.t808.video.PlaybackControl;
import com.zw.common.domain.t808.video.PlaybackRequest;
import com.zw.common.domain.t808.video.RealVideoControl;
import com.zw.common.domain.t808.video.RealVideoRequest;
import com.zw.common.domain.t808.video.ResourceListQuery;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.common.utils.T808Util;
import com.zw.handle.DeviceManager;
import com.zw.handle.t808.T808ForwardedClientManager;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * web端消息处理
 */
@Component
public class WebServerHandler {

    /**
     * 在线数量查询
     */
    public static final int ONLINE_COUNT = 3338;
    /**
     * 新增第三方平台
     */
    public static final int THIRD_PLAT_ADD = 3339;
    /**
     * 删除第三方平台
     */
    public static final int THIRD_PLAT_REMOVE = 3340;
    /**
     * 监控对象信息修改
     */
    public static final int MONITOR_UPDATE = 3341;
    /**
     * 设备解绑
     */
    public static final int DEVICE_UNBIND = 3342;

    /**
     * 带消息体的下发指令: web端data按对应消息体解析
     */
    private static final Map<Integer, Class<? extends T808MsgBody>> BODY_TYPES = Map.ofEntries(
            Map.entry(0x8103, SetParam11.class),
            Map.entry(0x8105, TerminalControl.class),
            Map.entry(0x8300, TextMessage.class),
            Map.entry(0x8400, CallBack.class),
            Map.entry(0x8608, QueryAreaRoute.class),
            Map.entry(0x8700, TravelRecordCollect.class),
            Map.entry(0x8801, TakePhoto.class),
            Map.entry(0x8900, PenetrateDown13.class),
            Map.entry(0x9101, RealVideoRequest.class),
            Map.entry(0x9102, RealVideoControl.class),
            Map.entry(0x9201, PlaybackRequest.class),
            Map.entry(0x9202, PlaybackControl.class),
            Map.entry(0x9205, ResourceListQuery.class),
            Map.entry(0x9206, FileUpload.class),
            Map.entry(0x9207, FileUploadControl.class));

    @Autowired
    private WebClientManager webClientManager;

    @Autowired
    private DeviceManager deviceManager;

    @Autowired
    private T808ForwardedClientManager forwardedClientManager;

    public void handle(ChannelHandlerContext ctx, Message message) {
        // Runs for every message, including ones later ignored, so any channel that has sent
        // something is known to the client manager.
        webClientManager.addClient(ctx.channel());
        MsgDesc desc = message.getDesc();
        int msgId = desc.getMsgID();
        // The whole downlink range goes to the terminal; ids in it without a BODY_TYPES entry are
        // still sent, with a null body.
        if (msgId >= 0x8000 && msgId <= 0x9FFF) {
            sendToDevice(ctx, message);
            return;
        }
        switch (msgId) {
            case ONLINE_COUNT:
                // Only this case writes a reply; the other management cases and unknown ids send
                // nothing back.
                JSONObject count = new JSONObject(deviceManager.getOnlineCount());
                count.put("deviceCount", deviceManager.getDeviceCountByDeviceKey());
                answer(ctx, desc, count);
                break;
            case THIRD_PLAT_ADD:
                // Serializing and reparsing converts whatever generic object data holds into the
                // typed ThirdPlatForm.
                forwardedClientManager.addThirdPlatMap(JSON.parseObject(JSON.toJSONString(message.getData()), ThirdPlatForm.class));
                break;
            case THIRD_PLAT_REMOVE:
                forwardedClientManager.removeThirdPlatMap(JSON.parseObject(JSON.toJSONString(message.getData()), ThirdPlatForm.class).getId());
                break;
            case MONITOR_UPDATE:
                // The monitor is addressed by mobile here, while unbinding below uses the device
                // id.
                deviceManager.updateDevice(desc.getMobile(), JSON.parseObject(JSON.toJSONString(message.getData()), MonitorInfo.class));
                break;
            case DEVICE_UNBIND:
                deviceManager.closeDeviceById(desc.getDeviceId());
                break;
            default:
                break;
        }
    }

    /**
     * 下发808指令
     */
    private void sendToDevice(ChannelHandlerContext ctx, Message message) {
        MsgDesc desc = message.getDesc();
        OnlineDevice device = deviceManager.getDeviceById(desc.getDeviceId());
        // A missing device, a missing channel and an inactive channel all get the same offline
        // reply, and nothing is sent to the terminal.
        if (device == null || device.getChannel() == null || !device.getChannel().isActive()) {
            JSONObject result = new JSONObject();
            result.put("online", false);
            result.put("info", "终端离线");
            answer(ctx, desc, result);
            return;
        }
        // Read once so the cached reply keys and the message header carry the same serial number.
        int msgSn = device.getMsgSn();
        T808Message msg = T808Util.getT808Msg(desc.getMsgID(), msgSn, device.getSimcardNumber(), getBody(desc.getMsgID(), message.getData()));
        msg.getMsgHead().setDeviceType(device.getDeviceType());
        // Type and protocol are copied from the online device so the head matches that terminal's
        // device type.
        msg.getMsgHead().setProtocolType(JttProtocolTypeEnum.getByType(device.getDeviceType()));
        webClientManager.addDeviceClient(device.getDeviceId(), ctx.channel().remoteAddress().toString());
        if (desc.getT809PlatId() != null) {
            // Key example: SIM 13912345678 with serial 25 gives "13912345678_25". The 809 message
            // id is stored only for text messages (0x8300) and is null otherwise.
            JTT809MsgCache.put(device.getSimcardNumber() + "_" + msgSn, desc.getT809PlatId(),
                    desc.getMsgID() == 0x8300 ? desc.getT809MsgId() : null);
            // 拍照、查询区域线路的应答不含下发流水号
            if (desc.getMsgID() == 0x8801 || desc.getMsgID() == 0x8608) {
                // Adds a second key built from the hex message id, e.g. "13912345678_8801", so
                // these replies can be matched without a serial.
                JTT809MsgCache.put(device.getSimcardNumber() + "_" + Integer.toHexString(desc.getMsgID()), desc.getT809PlatId(), null);
            }
        }
        // 先记录应答去向, 再下发
        device.writeAndFlush(msg);
    }

    private T808MsgBody getBody(int msgId, Object data) {
        Class<? extends T808MsgBody> type = BODY_TYPES.get(msgId);
        // Round-trips data through JSON to bind it to the body class; 0x9201 data fills
        // PlaybackRequest, which also takes the inherited server, channel and stream fields.
        return type == null ? null : JSON.parseObject(JSON.toJSONString(data), type);
    }

    private void answer(ChannelHandlerContext ctx, MsgDesc desc, Object data) {
        Message answer = new Message();
        answer.setDesc(desc);
        answer.setData(data);
        // The trailing newline ends each reply, so the client receives one JSON text per line.
        ctx.channel().writeAndFlush(JSON.toJSONString(answer) + "\n");
    }
}
