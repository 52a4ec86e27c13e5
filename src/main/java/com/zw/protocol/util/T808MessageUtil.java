/*
 * Processes terminal messages of the 808 protocol that arrive on Netty channels: registration,
 * authentication, heartbeats, position reports, multimedia uploads and general replies. Each
 * handler looks up or receives the channel's OnlineDevice and updates its timing and run state. It
 * then sends a reply back down the channel and forwards the data to web clients through
 * WebClientManager, to storage through the Kafka queue, and to linked 809 platforms through
 * T809MessageUtil. Devices must register and then authenticate before their reports are acted on:
 * both steps depend on the same MD5 auth code, and authentication binds the device to the channel
 * that later handlers read from.
 */
package com.zw.protocol.util;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.cache.DriftCache;
import com.zw.cache.JTT809MsgCache;
import com.zw.common.config.SystemConfig;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.f3Standby.StationParam;
import com.zw.common.domain.message.LocationInfo;
import com.zw.common.domain.message.LocationInfoUtil;
import com.zw.common.domain.message.LocationStromInfo;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.T809Plat;
import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t808.adas.T9028MediaStorage;
import com.zw.common.domain.t808.body.Auth;
import com.zw.common.domain.t808.body.BatchGpsInfo;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.domain.t808.body.GpsInfoAck;
import com.zw.common.domain.t808.body.MultimediaData;
import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.common.domain.t808.body.Register;
import com.zw.common.domain.t808.body.RegisterAck;
import com.zw.common.domain.t808.body.ServerTimeRsp;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.domain.t808.body.version11.MultimediaAck11;
import com.zw.common.domain.t808.body.version11.SetParam11;
import com.zw.common.domain.t808.body.version19.heilongjiang.T808DriverComparison;
import com.zw.common.domain.t808.body.version19.heilongjiang.T808DriverComparisonFlink;
import com.zw.common.domain.t808.body.vesionsafety.IdentityDiscern;
import com.zw.common.domain.t808.video.VideoAttribute;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.domain.t809.body.module.DownLoadMsgControlAck;
import com.zw.common.domain.t809.body.module.DownLoadMsgStartUpAck;
import com.zw.common.domain.t809.body.module.PlayBackMsgControlAck;
import com.zw.common.domain.t809.body.module.RealVideoEndAck;
import com.zw.common.domain.t809.body.module.UpVehicleAck;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.paasenum.MessageSendTypeEnum;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.DateTimeUtil;
import com.zw.common.utils.JttProtocolTypeEnumUtil;
import com.zw.common.utils.Md5Helper;
import com.zw.common.utils.MsgUtil;
import com.zw.common.utils.T808Util;
import com.zw.component.RedisCacheUtil;
import com.zw.component.T809VerificationData;
import com.zw.dao.VehicleDao;
import com.zw.gould.GouldUtil;
import com.zw.handle.ChannelManager;
import com.zw.handle.DeviceManager;
import com.zw.handle.RegisterManager;
import com.zw.handle.web.WebClientManager;
import com.zw.protocol.t809.T809Manager;
import com.zw.protocol.t809.T809MessageUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton shared by every channel, so it holds only configuration and collaborators; all
 * per-terminal state (last time, run type, message serial) lives on the OnlineDevice passed into
 * each call.
 */
@Component
public class T808MessageUtil {

    private final static Logger logger = LoggerFactory.getLogger(T808MessageUtil.class);

    // 鉴权码生成后缀
    private static final String AUTH_CODE_SUFFIX = "<auth-code-suffix>";

    /**
     * Seconds of silence after which a non-heartbeat message refreshes the heartbeat status in
     * deviceHeart.
     */
    @Value("${heartTimeSeconds}")
    private Integer heartTimeSeconds;

    /**
     * When true, register also pushes the raw registration message to every web client.
     */
    @Value("${t808.runEnvironment}")
    private Boolean runEnvironment;

    /**
     * When false, getRegRet skips every 809 consistency check and accepts any device that has
     * monitor info.
     */
    @Value("${t808.registerToT809}")
    private Boolean registerToT809;

    @Autowired
    private T809VerificationData t809VerificationData;

    @Autowired
    private SystemConfig systemConfig;

    @Autowired
    private GouldUtil gouldUtil;

    @Autowired
    private KafkaProducerQueue kafkaQueue;

    @Autowired
    private WebClientManager webClientManager;

    @Autowired
    private T809MessageUtil t809MessageUtil;

    @Autowired
    private VehicleDao vehicleDao;

    @Autowired
    private RedisCacheUtil redisCacheUtil;

    @Autowired
    private T809Manager t809Manager;

    @Autowired
    private RegisterManager registerManager;

    @Autowired
    private DeviceManager deviceManager;

    /**
     * 注册
     */
    public void register(ChannelHandlerContext ctx, T808Message message, OnlineDevice device, boolean forceAuth) {
        // Starts at 3 so that the early return for an already bound device, or an exception before
        // a result is chosen, still replies 3 with a null auth code.
        int regRet = 3;
        String authCode = null;
        T808MsgHead head = message.getMsgHead();
        try {
            // A device already bound to this channel is not registered again; the finally block
            // still replies with result 3.
            if (device != null) {
                return;
            }
            String mobile = head.getMobile();
            String deviceType = head.getDeviceType();
            Register register = (Register) message.getMsgBody();
            //根据终端标识设备类型校验设备信息
            device = deviceManager.getDevice(mobile, deviceType);
            // No binding was found for this mobile and type, so the reply is 4; with forceAuth the
            // terminal's own registration data is saved for later entry.
            if (device == null) {
                regRet = 4;
                if (forceAuth) {
                    OnlineDevice unregisteredDevice = initUnregisteredDevice(mobile, deviceType, register);
                    logger.info("{}|{}-未找到平台绑定关系，极速录入处理", mobile, deviceType);
                    registerManager.saveUnregisteredDevice(unregisteredDevice);
                }
                return;
            }
            // Registration fields overwrite the cached device so that later messages carry the
            // terminal's current province, city, vendor and model.
            device.setProvinceId(register.getProvinceId());
            device.setCityId(register.getCityId());
            device.setManufacturerId(register.getVenderName());
            device.setDeviceModelNumber(register.getDeviceType());
            //设置鉴权码
            authCode = Md5Helper.encrypt16(mobile + AUTH_CODE_SUFFIX);
            MonitorInfo monitorInfo = device.getMonitorInfo();
            // Only result 0 binds the device to the channel; results 2 and 4 still carry the auth
            // code in the reply, but nothing is recorded.
            regRet = getRegRet(monitorInfo, mobile, register, forceAuth);
            if (regRet == 0) {
                recordChannelDevice(ctx.channel(), device);
            }
            // The whole registration message is wrapped for the web push; it is not filtered by
            // result.
            if (runEnvironment) {
                Message toWebMsg = MsgUtil.getMsg(head.getMsgID(), device);
                toWebMsg.setData(message);
                webClientManager.sendMsgToAll(toWebMsg);
            }
        } finally {
            // Runs on every path, including returns and exceptions, so the terminal always gets
            // exactly one registration reply.
            deviceRegisterAck(ctx, head, regRet, authCode);
        }
    }

    /**
     * Channels marked single hold one device; other channels hold several, so the device is added
     * to that channel's device set instead.
     */
    private void recordChannelDevice(Channel channel, OnlineDevice device) {
        if (ChannelManager.isSingle(channel)) {
            ChannelManager.setSingleDevice(channel, device);
        } else {
            ChannelManager.setMultiDevice(channel, device);
        }
    }

    /**
     * Builds a device that is not yet bound to a monitor from the registration body alone, with
     * the mobile used as both identification and SIM card number.
     */
    private OnlineDevice initUnregisteredDevice(String identification, String deviceType, Register register) {
        OnlineDevice device = new OnlineDevice();
        device.setIdentification(identification);
        device.setDeviceType(deviceType);
        device.setProvinceId(register.getProvinceId());
        device.setCityId(register.getCityId());
        device.setManufacturerId(register.getVenderName());
        device.setDeviceModelNumber(register.getDeviceType());
        MonitorInfo monitorInfo = new MonitorInfo();
        monitorInfo.setSimcardNumber(identification);
        monitorInfo.setDeviceNumber(register.getDeviceImei());
        monitorInfo.setMonitorName(register.getPlateLicense());
        monitorInfo.setPlateColor(String.valueOf(register.getPlateColor()));
        device.setMonitorInfo(monitorInfo);
        return device;
    }

    /**
     * Checks run in order: missing monitor info gives 4; the 809 switch off, or no 809 platform
     * for this mobile, gives 0; with forceAuth an IMEI mismatch gives 4 before a plate mismatch
     * gives 2.
     */
    private Integer getRegRet(MonitorInfo monitorInfo, String mobile, Register register, boolean forceAuth) {
        if (monitorInfo == null) return 4;
        if (!registerToT809) return 0;
        // Looks up the 809 platforms this mobile forwards to; an empty list means no consistency
        // rules apply.
        List<T809Plat> t809Plats = t809Manager.t809CheckProtocolType(mobile, monitorInfo.getMonitorType());
        if (t809Plats == null || t809Plats.isEmpty()) return 0;
        // Without forceAuth, a device that has 809 platforms is accepted even if its IMEI or plate
        // differs from the platform record.
        if (forceAuth) {
            String deviceNumber = monitorInfo.getDeviceNumber();
            if (!Objects.equals(deviceNumber, register.getDeviceImei())) {
                logger.warn("{}-校验809信息，与平台设置终端号不一致({}|{})，请确认!", mobile, deviceNumber, register.getDeviceImei());
                return 4;
            }
            // Only the part before the first hyphen is compared, so a stored name of "ABC123-2"
            // matches a terminal plate of "ABC123".
            String monitorName = monitorInfo.getMonitorName().split("-")[0];
            if (!Objects.equals(register.getPlateLicense(), monitorName)) {
                logger.warn("{}-校验809信息，与平台设置车牌号不一致({}|{})，请确认!", mobile, monitorName, register.getPlateLicense());
                return 2;
            }
        }
        return 0;
    }

    /**
     * Builds the registration reply from scratch, copying only mobile and device type from the
     * request head so the encoder picks the same protocol variant.
     */
    public void deviceRegisterAck(ChannelHandlerContext ctx, T808MsgHead msgHead, int regRet, String authCode) {
        T808Message msg = new T808Message();
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(0x8100);
        // The reply serial is fixed at 1 rather than taken from the device; the request serial
        // travels in the body as msgSNACK.
        head.setMsgSN(1);
        head.setMobile(msgHead.getMobile());
        head.setDeviceType(msgHead.getDeviceType());
        msg.setMsgHead(head);

        RegisterAck ack = new RegisterAck();
        ack.setMsgSNACK(msgHead.getMsgSN());
        ack.setRegRet(regRet);
        ack.setAuthCode(authCode);
        msg.setMsgBody(ack);
        // A void promise means a failed write is not reported back to this method.
        ctx.writeAndFlush(msg, ctx.voidPromise());
    }

    /**
     * 终端请求服务器时间
     */
    public void serverTimeReq(Channel channel, OnlineDevice device, T808Message msg) {
        // An unbound terminal gets a failure reply (1) instead of the time.
        if (device == null) {
            T808Util.commonAck(channel, msg.getMsgHead(), 1);
            return;
        }
        ServerTimeRsp timeRsp = new ServerTimeRsp();
        timeRsp.setTime(DateTimeUtil.nowToUTC());
        // Sends the current UTC time with reply serial 0; the device type is copied so the encoder
        // uses the terminal's protocol variant.
        T808Message message = T808Util.getT808Msg(0x8004, 0, msg.getMsgHead().getMobile(), timeRsp);
        message.getMsgHead().setDeviceType(msg.getMsgHead().getDeviceType());
        device.writeAndFlush(message);
    }

    public void authDevice(ChannelHandlerContext ctx, T808Message msg, OnlineDevice device) {
        T808MsgHead head = msg.getMsgHead();
        String deviceType = head.getDeviceType();
        String mobile = head.getMobile();
        Auth auth = (Auth) msg.getMsgBody();
        Channel channel = ctx.channel();
        // If no device is bound to the channel yet, the binding table is queried; a terminal with
        // no binding gets failure 1.
        if (device == null) {
            device = deviceManager.getDevice(mobile, deviceType);
            if (device == null) {
                logger.warn("{}-鉴权失败;监控对象未找到", mobile);
                T808Util.commonAck(channel, msg.getMsgHead(), 1);
                return;
            }
        }

        // A missing body or empty code fails before any hashing, with reply 1.
        if (auth == null || StringUtils.isEmpty(auth.getAuthCode())) {
            T808Util.commonAck(channel, msg.getMsgHead(), 1);
            logger.warn("{}-鉴权失败：终端未上传鉴权码", mobile);
            return;
        }
        // Recomputes the code from the head mobile in the same way as register, so only a terminal
        // that registered under the same mobile can pass.
        String tempAuthCode = Md5Helper.encrypt16(msg.getMsgHead().getMobile() + AUTH_CODE_SUFFIX);
        if (!Objects.equals(auth.getAuthCode(), tempAuthCode)) {
            T808Util.commonAck(channel, msg.getMsgHead(), 1);
            logger.warn("{}-鉴权失败：鉴权码错误:(终端:{})", mobile, auth.getAuthCode());
            return;
        }

        // Binding the channel and refreshing lastTime come before the 809 and drift steps, so
        // later messages on this channel find the device even if those steps throw.
        recordChannelDevice(channel, device);
        device.setLastTime(DateTimeUtil.getNowSecondTimestamp());
        ChannelManager.updateAuthChannel(device, channel);
        MonitorInfo monitorInfo = device.getMonitorInfo();
        // 鉴权时清空该监控对象的漂移缓存
        DriftCache.invalidateByAuth(monitorInfo.getMonitorId());
        // Only monitors of type 0 are announced to the 809 platforms on authentication.
        if (monitorInfo.getMonitorType() == 0) {
            t809MessageUtil.upRegisterTo809(device, monitorInfo);
        }

        // Success (0) is sent last, after all the binding and cache updates.
        T808Util.commonAck(channel, msg.getMsgHead(), 0);
    }

    /**
     * 校验消息内容是否为空
     */
    public boolean checkNullBody(T808Message message, OnlineDevice device, ChannelHandlerContext ctx) {
        // Returns true when the message has been fully handled here, so the caller stops; false
        // lets normal handling continue. A non-null body or an unbound device always returns
        // false.
        if (message.getMsgBody() == null && device != null) {
            T808MsgHead head = message.getMsgHead();
            Integer msgId = head.getMsgID();
            //判断是否分包
            if (head.getPackageSum() > 0) {
                // A null body with a package count means a fragment whose data is still being
                // collected, so it is only acknowledged.
                T808Util.commonAck(ctx.channel(), head, 0);
                return true;
            }
            //按消息ID处理空消息体
            switch (msgId) {
                // These IDs return false so the caller's own handling runs even with an empty
                // body.
                case 0x0002:
                case 0x0003:
                case 0x0004:
                    return false;
                // These IDs are acknowledged with 0 and dropped when empty.
                case 0x0001:
                case 0x0104:
                case 0x0704:
                case 0x0801:
                case 0x1205:
                case 0x8800:
                    T808Util.commonAck(ctx.channel(), head, 0);
                    return true;
                // An empty body for this ID is answered with failure 1.
                case 0x0102:
                    T808Util.commonAck(ctx.channel(), head, 1);
                    return true;
                // Any other empty message counts as activity for heartbeat timing and then follows
                // the general path with flag false, so its web delivery is chosen by subscription.
                default:
                    deviceHeart(msgId, device);
                    currencyHandle(ctx, message, device, false);
                    return true;
            }
        }
        return false;
    }

    /**
     * 处理心跳数据
     */
    public void deviceHeart(Integer msgId, OnlineDevice device) {
        // Exceptions are logged and swallowed so that heartbeat accounting never breaks message
        // handling.
        try {
            if (device == null) {
                return;
            }
            MonitorInfo monitorInfo = device.getMonitorInfo();
            if (monitorInfo == null) {
                return;
            }
            Long sysTime = DateTimeUtil.getNowSecondTimestamp();
            // For IDs 0x0102 and 0x0100, lastTime is refreshed every time, and only 0x0102 also
            // pushes a heartbeat status to Redis and the web.
            if (msgId.equals(0x0102) || msgId.equals(0x0100)) {
                device.setLastTime(sysTime);
                if (msgId.equals(0x0102)) {
                    setMonitorHeart(monitorInfo);
                }
                return;
            } else {
                Long lastTime = device.getLastTime();
                long time = sysTime - lastTime;
                // Other messages push status only after a gap: with heartTimeSeconds 60 and
                // lastTime 1000, a message at 1075 (gap 75) refreshes and moves lastTime to 1075,
                // while one at 1050 does nothing.
                if (time > heartTimeSeconds) {
                    device.setLastTime(sysTime);
                    String statusMsg = redisCacheUtil.updateHeartNoLocate(monitorInfo, device.getDeviceType());
                    webClientManager.sendMsgToAll(statusMsg);
                }
            }
        } catch (Exception ex) {
            logger.error("心跳数据判定异常:{}", ex.getMessage(), ex);
        }
    }

    //位置数据处理
    public void t808LocationHandle(T808Message message, OnlineDevice device, ChannelHandlerContext ctx) {
        // A missing device or a blank device type gets failure 1 before any ID dispatch.
        if (Objects.isNull(device) || StringUtils.isEmpty(device.getDeviceType())) {
            T808Util.commonAck(ctx.channel(), message.getMsgHead(), 1);
            return;
        }
        MonitorInfo monitorInfo = device.getMonitorInfo();
        Integer msgId = message.getMsgHead().getMsgID();
        switch (msgId) {
            case 0x0200: //实时位置数据处理
                positionalHandle(message, device, ctx);
                break;
            case 0x0201: //位置信息查询应答
                GpsInfoAck gpsInfoAck = (GpsInfoAck) message.getMsgBody();
                T808GpsInfo gpsInfo = gpsInfoAck.getGpsInfo();
                // A query reply is treated as live data (reissue 0), so handleBaseStationData
                // refreshes lastTime and run duration as it does for real-time positions.
                gpsInfo.setReissue(0);
                gpsInfo.setMsgId(0x0201);
                handleBaseStationData(gpsInfo, device);
                gpsInfoAck.setGpsInfo(gpsInfo);
                message.setMsgBody(gpsInfoAck);
                webClientManager.sendMsgToAll(MsgUtil.getMsg(message, monitorInfo));
                T808Util.commonAck(ctx.channel(), message.getMsgHead(), 0);
                break;
            // Batch uploads send their own reply from positionalList; IDs outside the three cases
            // get no reply here.
            case 0x0704: //批量上传实时位置数据
                positionalList(message, device);
                break;
        }
    }

    /**
     * 808消息转发808存储服务器
     *
     * @param msg     消息
     * @param device  设备信息
     * @param channel 连接通道
     */
    public void messageToStorage(T808Message msg, OnlineDevice device, Channel channel) {
        // The device must not be null here; only missing monitor info is answered with failure 1.
        MonitorInfo monitorInfo = device.getMonitorInfo();
        if (monitorInfo == null) {
            T808Util.commonAck(channel, msg.getMsgHead(), 1);
            return;
        }
        // Nothing is acknowledged on success; the terminal's reply is left to the caller.
        kafkaQueue.sendToStorageMsg(MsgUtil.getStorageMsg(msg, monitorInfo));
    }

    /**
     * 处理非上报数据
     */
    public void currencyHandle(ChannelHandlerContext ctx, T808Message msg, @NonNull OnlineDevice device, boolean flag) {
        // Any exception, including from the 809 forwarding, is caught at the end, so the terminal
        // already has its reply even when forwarding fails.
        try {
            MonitorInfo monitorInfo = device.getMonitorInfo();
            Channel channel = ctx.channel();
            if (monitorInfo == null) {
                T808Util.commonAck(channel, msg.getMsgHead(), 1);
                return;
            }
            T808MsgHead head = msg.getMsgHead();
            // Every message except the terminal's own general reply (ID 1) is acknowledged with 0
            // up front, before the per-ID handling.
            if (!Objects.equals(head.getMsgID(), 1)) {
                T808Util.commonAck(channel, msg.getMsgHead(), 0);
            }
            // isSendToClbs turns false only when a terminal reply was forwarded to an 809
            // platform; ignoreSubscribe routes the web copy to everyone instead of to the
            // subscribed requester.
            boolean isSendToClbs = true;
            boolean ignoreSubscribe = false;
            switch (head.getMsgID()) {
                case 0x0001:   //处理终端通用应答消息
                    DeviceGeAck geAck = (DeviceGeAck) msg.getMsgBody();
                    // A successful 809 forward means the reply belonged to a platform command, so
                    // it is not also pushed to web clients.
                    isSendToClbs = !toT809Message(geAck, monitorInfo);
                    //已订阅的应答消息无需进对应消息主题，直接进分组主题即可
                    ignoreSubscribe = checkDeviceAckSubscribe(geAck.getAnswerIDACK());
                    break;
                case 0x0104:  //查询终端参数应答消息
                    t809MessageUtil.upTerminalSetsAck(msg, monitorInfo);
                    break;
                case 0x0608: //查询区域或线路数据应答
                    t809MessageUtil.sendLineto809(msg, monitorInfo);
                    break;
                // This ID has no handling of its own; it is only broadcast.
                case 0x1504:
                    ignoreSubscribe = true;
                    break;
                case 0x0700:  //查询上报行驶记录应答
                    t809MessageUtil.travelAck(msg, monitorInfo);
                    break;
                case 0x0701: //电子运单上报
                    T808Util.commonAck(channel, msg.getMsgHead(), 0);
                    t809MessageUtil.waybill(msg, monitorInfo);
                    break;
                case 0x0702:  //驾驶员身份信息采集上报
                    t809MessageUtil.driverMsg(msg, monitorInfo);
                    //解析用部标正常消息
                    Message msgSafe = MsgUtil.getStorageMsg(msg, monitorInfo);
                    // The same storage message is marked for the active safety consumer before it
                    // is queued.
                    msgSafe.getDesc().setSendType(MessageSendTypeEnum.TO_ACTIVE_SAFETY.value);
                    kafkaQueue.sendToStorageMsg(msgSafe);
                    break;
                case 0x0706:
                    sendDriverComparisonResults(msg, monitorInfo);
                    break;
                case 0x1003: //终端上传音视频属性
                    T808Util.commonAck(channel, msg.getMsgHead(), 0);
                    VideoAttribute attr = (VideoAttribute) msg.getMsgBody();
                    // The reported audio and video attributes are written against the device ID.
                    vehicleDao.updateDeviceAudioCode(device.getDeviceId(), attr);
                    break;
                case 0x1206: //文件上传完成通知
                    T808Util.commonAck(channel, msg.getMsgHead(), 0);
                    DeviceGeAck deviceGeAck = (DeviceGeAck) msg.getMsgBody();
                    t809MessageUtil.t809UpDownLoadMsgEndInform(deviceGeAck, monitorInfo);
                    break;
                case 0x1205: //视频资源应答
                    t809MessageUtil.videoResourcesAck(msg, monitorInfo);
                    break;
                case 0x1501:
                    // 上传电子证书 - 电子证书媒体数据返回信息
                    t809MessageUtil.upDigitalCertificate(msg, monitorInfo);
                    break;
                default:
                    break;
            }
            if (isSendToClbs) {
                //公共消息进行处理后进行发送
                Message message = MsgUtil.getMsg(msg, monitorInfo);
                // Broadcast when the caller forces it or the ID is pre-subscribed; otherwise it is
                // delivered only to clients waiting on this device and message ID.
                if (flag || ignoreSubscribe) {
                    webClientManager.sendMsgToAll(message);
                } else {
                    webClientManager.sendAckMsgToWeb(device.getDeviceId(), head.getMsgID(), message);
                }
            }
        } catch (Exception ex) {
            logger.error("通用消息处理异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 以下消息，直接进分组主题，已订阅应答无需进对应消息主题
     *
     * @param msgId 消息ID
     * @return true-直接进分组
     */
    private boolean checkDeviceAckSubscribe(int msgId) {
        // Answer IDs listed here make the terminal reply go straight to the broadcast path, so it
        // skips the subscription lookup.
        switch (msgId) {
            case 0x8103: //设置终端参数应答
            case 0x9101:
            case 0x9102:
            case 0x9201:
            case 0x9202:
            case 0x9261:
            case 0x9262:
                return true;
            default:
                return false;
        }
    }

    /**
     * 驾驶员与车辆分别身份识别结果并下发 - 发送至动态安全管理系统
     *
     * @param msg         原始消息
     * @param monitorInfo 监控对象
     */
    private void sendDriverComparisonResults(T808Message msg, MonitorInfo monitorInfo) {
        // Copies the comparison result into the body type used by the stream consumer and converts
        // its position into a LocationInfo for the monitor.
        T808DriverComparison t808DriverComparison = (T808DriverComparison) msg.getMsgBody();
        T808DriverComparisonFlink flink = new T808DriverComparisonFlink();
        flink.setAlarmSign(t808DriverComparison.getAlarmSign());
        flink.setCertificationId(t808DriverComparison.getCertificationId());
        flink.setCompareType(t808DriverComparison.getCompareType());
        flink.setFaceId(t808DriverComparison.getFaceId());
        flink.setResult(t808DriverComparison.getResult());
        flink.setSimilarity(t808DriverComparison.getSimilarity());
        flink.setGpsInfo(LocationInfoUtil.getT808Location(t808DriverComparison.getGpsInfo(), monitorInfo));
        // 构建消息
        T808Message flinkMessage = new T808Message();
        // The original head is reused, so the forwarded message keeps the terminal's mobile, ID
        // and serial.
        flinkMessage.setMsgHead(msg.getMsgHead());
        flinkMessage.setMsgBody(flink);
        Message driverComparisonResults = MsgUtil.getMsg(flinkMessage, monitorInfo);
        // 发送至动态安全管理系统
        driverComparisonResults.getDesc().setSendType(MessageSendTypeEnum.TO_ACTIVE_SAFETY_NO_STORGE.value);
        // Queued with a send type that targets active safety without storage.
        kafkaQueue.sendToStorageMsg(driverComparisonResults);
    }

    /**
     * 808消息转发809消息
     *
     * @param geAck       消息
     * @param monitorInfo 监控对象
     * @apiNote boolean true-消息转发成功, false-消息转发失败
     */
    private boolean toT809Message(DeviceGeAck geAck, MonitorInfo monitorInfo) {
        // The result stays null for any answer ID not listed, which makes this return false and
        // sends the reply to the web instead.
        T809Message t809Message = null;
        MainVehicleInfo info = new MainVehicleInfo();
        info.setVehicleNo(monitorInfo.getMonitorName());
        // The plate colour string must parse as an integer; a parse error reaches the catch in
        // currencyHandle.
        info.setVehicleColor(Integer.valueOf(monitorInfo.getPlateColor()));
        boolean reCache = false;
        // Each answer ID picks an inner data type, data length and outer 809 message ID; most
        // bodies go through a JSON round trip into a JSONObject.
        switch (geAck.getAnswerIDACK()) {
            case 0x8105: //终端控制应答
                UpVehicleAck vehicleAck = new UpVehicleAck();
                vehicleAck.setResult(0);
                // Any non-zero terminal result maps to 2 here, and zero maps to 0.
                if (geAck.getResult() > 0) {
                    vehicleAck.setResult(2);
                }
                info.setDataType(0x1505);
                info.setDataLength(0x01);
                info.setData(JSON.parseObject(JSON.toJSONString(vehicleAck)));
                t809Message = MsgUtil.getT809Message(0x1500, info);
                break;

            case 0x8300: //文本信息下发应答
                // The 809 message ID of the original text command is looked up by SIM number and
                // the acknowledged serial, for example key "SIM_15" for serial 15.
                Long msgId = JTT809MsgCache.get9503(monitorInfo.getSimcardNumber() + "_" + geAck.getMsgSNACK());
                UpVehicleAck vehicleAck2 = new UpVehicleAck();
                vehicleAck2.setMsgID(msgId);
                vehicleAck2.setResult(geAck.getResult() == 0 ? 0 : 1);
                info.setDataType(0x1503);
                info.setDataLength(0x05);
                // This body is set as the object itself, not as a JSON copy.
                info.setData(vehicleAck2);
                t809Message = MsgUtil.getT809Message(0x1500, info);
                break;

            case 0x8400: //电话回拨应答
                UpVehicleAck vehicleAck3 = new UpVehicleAck();
                vehicleAck3.setResult(geAck.getResult());
                info.setDataType(0x1501);
                info.setDataLength(0x01);
                info.setData(JSON.parseObject(JSON.toJSONString(vehicleAck3)));
                t809Message = MsgUtil.getT809Message(0x1500, info);
                break;

            case 0x9102: //上级平台下发实时音视频传输控制通用应答
                RealVideoEndAck realVideoEndAck = new RealVideoEndAck();
                realVideoEndAck.setResult(geAck.getResult());
                info.setDataType(0x1802);
                info.setDataLength(0x01);
                info.setData(JSON.parseObject(JSON.toJSONString(realVideoEndAck)));
                t809Message = MsgUtil.getT809Message(0x1800, info);
                break;

            case 0x9202: //上级平台下发录像回放控制通用应答
                PlayBackMsgControlAck playBackMsgControlAck = new PlayBackMsgControlAck();
                playBackMsgControlAck.setResult(geAck.getResult());
                info.setDataType(0x1A02);
                info.setDataLength(0x01);
                info.setData(JSON.parseObject(JSON.toJSONString(playBackMsgControlAck)));
                t809Message = MsgUtil.getT809Message(0x1A00, info);
                break;

            case 0x9206: //文件上传指令应答
                // Only the file upload reply asks toJt809MsgByMsgSn to cache again; the
                // acknowledged serial doubles as the session ID.
                reCache = true;
                DownLoadMsgStartUpAck downLoadMsgStartUpAck = new DownLoadMsgStartUpAck();
                downLoadMsgStartUpAck.setResult(geAck.getResult());
                downLoadMsgStartUpAck.setSessionId(geAck.getMsgSNACK());
                info.setDataType(0X1B01);
                info.setDataLength(0x01);
                info.setData(JSON.parseObject(JSON.toJSONString(downLoadMsgStartUpAck)));
                t809Message = MsgUtil.getT809Message(0x1B00, info);
                break;

            case 0x9207: //上级平台下发录像下载控制应答
                DownLoadMsgControlAck downLoadMsgControlAck = new DownLoadMsgControlAck();
                downLoadMsgControlAck.setResult(geAck.getResult());
                info.setDataType(0X1B03);
                info.setDataLength(0x01);
                info.setData(JSON.parseObject(JSON.toJSONString(downLoadMsgControlAck)));
                t809Message = MsgUtil.getT809Message(0x1B00, info);
                break;
        }
        // The return value is whatever toJt809MsgByMsgSn reports, so a failed forward still lets
        // currencyHandle push to the web.
        if (t809Message == null) return false;
        return t809MessageUtil.toJt809MsgByMsgSn(t809Message, geAck, monitorInfo, reCache);
    }

    /**
     * 多媒体数据以及属性上报
     */
    public void multimediaAck(OnlineDevice device, T808Message t808Message, Channel channel) {
        // An unbound terminal gets failure 1; a bound one with an empty body gets 0 and nothing
        // else.
        if (device == null) {
            T808Util.commonAck(channel, t808Message.getMsgHead(), 1);
            return;
        }
        //消息体为空时直接应答
        if (Objects.isNull(t808Message.getMsgBody())) {
            T808Util.commonAck(channel, t808Message.getMsgHead(), 0);
            return;
        }
        MonitorInfo monitorInfo = device.getMonitorInfo();
        //构建多媒体接收应答
        MultimediaAck11 multimediaAck = new MultimediaAck11();
        multimediaAck.setMsgSNACK(t808Message.getMsgHead().getMsgSN());
        // The media ID from the upload is echoed, and a sum of 0 is set in the 0x8800 body.
        multimediaAck.setID(((MultimediaData) t808Message.getMsgBody()).getID().intValue());
        multimediaAck.setSum(0);

        // The media reply uses the device's own serial and SIM number, then the general reply with
        // result 0 follows on the device channel.
        T808Message msg = T808Util.getT808Msg(0x8800, device.getMsgSn(), device.getSimcardNumber(), multimediaAck);
        device.sendMsg(msg);
        T808Util.commonAck(device.getChannel(), t808Message.getMsgHead(), 0);
        MultimediaData multimedia = (MultimediaData) t808Message.getMsgBody();
        Message message = MsgUtil.getMsg(t808Message, monitorInfo);
        webClientManager.sendMsgToAll(message);
        t809MessageUtil.photosAckTo809(multimedia, monitorInfo);
    }

    /**
     * 定位数据处理
     */
    private void positionalHandle(T808Message msg, OnlineDevice device, ChannelHandlerContext ctx) {
        // Any exception is logged and no reply is sent for this position.
        try {
            T808MsgHead head = msg.getMsgHead();
            T808GpsInfo gpsInfo = (T808GpsInfo) msg.getMsgBody();
            gpsInfo.setMsgId(0x0200);
            sendLocation(gpsInfo, head, device, Boolean.TRUE);
            // The position is forwarded before alarms are checked, so the web and 809 copies do
            // not depend on which reply code is chosen.
            checkForkliftAlarm(gpsInfo, head, device);
            // A special alarm is answered with 4 at once, before the alarm bits are read.
            if (gpsInfo.getSpecialAlarm()) {
                T808Util.commonAck(ctx.channel(), msg.getMsgHead(), 4);
                return;
            }
            Long alarm = gpsInfo.getAlarm();
            // An alarm word of 0 means no alarm, so the reply is 0.
            if (alarm < 1) {
                T808Util.commonAck(ctx.channel(), head, 0);
                return;
            }
            //命中下列报警位时应答4
            if (JttProtocolTypeEnumUtil.isCheckVersion2019ByType(device.getDeviceType())) {
                // Terminals of the 2019 protocol version answer 4 on bits 0, 20, 21, 22, 27 and
                // 28.
                if (ConverUtil.binaryLongWithOne(alarm, 0) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 20) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 21) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 22) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 27) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 28) != 0) {
                    T808Util.commonAck(ctx.channel(), msg.getMsgHead(), 4);
                    return;
                }
            } else {
                // Other versions also treat bits 3 and 31 as reply-4 bits; a position with only
                // bit 3 set gets 4 here but 0 on a 2019 terminal.
                if (ConverUtil.binaryLongWithOne(alarm, 0) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 3) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 20) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 21) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 22) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 27) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 28) != 0 ||
                        ConverUtil.binaryLongWithOne(alarm, 31) != 0) {
                    T808Util.commonAck(ctx.channel(), head, 4);
                    return;
                }
            }
            T808Util.commonAck(ctx.channel(), head, 0);
        } catch (Exception ex) {
            logger.error("位置消息处理异常:{}", ex.getMessage(), ex);
        }
    }

    /**
     * 检测叉车报警信息(附加信息ID 0xF5)
     */
    private void checkForkliftAlarm(T808GpsInfo gpsInfo, T808MsgHead head, OnlineDevice device) {
        // Only the first attachment with ID 0xF5 is used; the method returns after pushing it.
        JSONArray attachInfoList = gpsInfo.getGpsAttachInfoList();
        for (Object attachInfo : attachInfoList) {
            int gpsAttachInfoID = ((JSONObject) attachInfo).getIntValue("gpsAttachInfoID");
            if (gpsAttachInfoID == 0xF5) {
                JSONObject alarmObj = ((JSONObject) attachInfo).getJSONObject("forkAlarm");
                String alarmId = alarmObj.getString("alarmId");
                // The alarm ID string becomes bytes, read in order as 7 bytes of ID, 6 bytes of
                // BCD time, 1 serial byte and 1 count byte, 15 bytes in all.
                byte[] bytes = CoderUtil.stringToBcd(alarmId);
                ByteBuf buf = Unpooled.wrappedBuffer(bytes);
                T9028MediaStorage body = new T9028MediaStorage();
                AlarmSign alarmSign = new AlarmSign();
                alarmSign.setId(CoderUtil.getGBKString(buf, 7));
                alarmSign.setTime(CoderUtil.getBCDDate(buf, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(buf));
                alarmSign.setCount(CoderUtil.getByte(buf));
                alarmSign.setAlarmId(alarmId);
                body.setAlarmSign(alarmSign);
                // The shared head is switched to 0x0C11 so the pushed message carries that ID.
                head.setMsgID(0x0C11);
                T808Message msg = new T808Message(head, body);
                Message message = MsgUtil.getMsg(0x0C11, device);
                message.setData(msg);
                webClientManager.sendMsgToAll(message);
                // Restored to 0x0200 because positionalHandle reuses the same head for the
                // terminal reply.
                head.setMsgID(0x0200);
                return;
            }
        }
    }

    /**
     * 处理定位数据
     *
     * @param device       监控对象
     * @param head         消息头
     * @param gpsInfo      定位信息
     * @param isSendToClbs 是否接收平台正常数据
     */
    private void sendLocation(T808GpsInfo gpsInfo, T808MsgHead head, OnlineDevice device, boolean isSendToClbs) {
        // Exceptions are logged with the position as JSON, so one bad point in a batch does not
        // stop the rest.
        try {
            // 基站定位数据判断是否补发
            if (!LocationInfoUtil.clickReissue(gpsInfo)) return;
            // Run and heartbeat timing is updated, and an LBS fix is requested if needed, before
            // validity is judged.
            handleBaseStationData(gpsInfo, device);
            // Reset to 0 so that only the default branch below leaves invalid set to 1.
            gpsInfo.setInvalid(0);
            MonitorInfo monitorInfo = device.getMonitorInfo();
            int result = t809VerificationData.checkValidity(gpsInfo, monitorInfo);
            String text = "";
            // Codes 1 to 9 keep invalid at 0 and record the code as invalidType; any other code,
            // such as 0, sets invalid to 1 and leaves invalidType unset. Only codes 1 to 6 produce
            // a log line.
            switch (result) {
                case 1:
                    text = "未定位,无效";
                    gpsInfo.setInvalidType(1);
                    break;
                case 2:
                    text = "非当天数据，无效";
                    gpsInfo.setInvalidType(2);
                    break;
                case 3:
                    text = "速度超出范围，无效";
                    gpsInfo.setInvalidType(3);
                    break;
                case 4:
                    text = "定位时间超出范围，无效";
                    gpsInfo.setInvalidType(4);
                    break;
                case 5:
                    text = "GPS基础信息错误，无效";
                    gpsInfo.setInvalidType(5);
                    break;
                case 6:
                    text = "漂移数据,无效";
                    gpsInfo.setInvalidType(6);
                    break;
                case 7:
                    gpsInfo.setInvalidType(7);
                    break;
                case 8:
                    gpsInfo.setInvalidType(8);
                    break;
                case 9:
                    gpsInfo.setInvalidType(9);
                    break;
                default:
                    gpsInfo.setInvalid(1);
                    break;
            }
            if (StringUtils.isNotBlank(text)) {
                logger.info("{}|{}|{} => {}", monitorInfo.getMonitorName(), head.getMobile(), gpsInfo.getTime(), text);
            }
            // 获取转发JT809协议集合并设置进定位信息对象中
            gpsInfo.setT809PlatList(t809Manager.t809CheckProtocolType(monitorInfo.getSimcardNumber(), monitorInfo.getMonitorType(), gpsInfo.getInvalid(), t809VerificationData.getEffectProtocolTypeSet()));
            // The head serial is kept on the point so that later alarm replies can refer back to
            // the request.
            gpsInfo.setSwiftNumber(head.getMsgSN());// 设置报警请求流水消息
            LocationInfo locationInfo = LocationInfoUtil.getT808Location(gpsInfo, monitorInfo);
            LocationStromInfo stromInfo = LocationInfoUtil.T808GpsInfoToStrom(locationInfo, gpsInfo);
            // isSendToClbs lets batch handling forward every point while marking only some of them
            // for the platform's normal data flow.
            webClientManager.sendLocationToWeb(device, stromInfo, head, isSendToClbs);
        } catch (Exception ex) {
            logger.error("T808-处理定位信息{}异常:{}", JSON.toJSONString(gpsInfo), ex.getMessage(), ex);
        }
    }

    /**
     * 刷新心跳数据到Redis
     *
     * @param monitorInfo 监控对象
     */
    private void setMonitorHeart(MonitorInfo monitorInfo) {
        // Uses the device type stored on the monitor, not the channel device's type.
        String statusMsg = redisCacheUtil.updateHeartNoLocate(monitorInfo, monitorInfo.getDeviceType());
        webClientManager.sendMsgToAll(statusMsg);
    }

    /**
     * 处理批量定位信息-正常-补报
     *
     * @param message 消息数据
     * @param device  监控对象
     */
    private void positionalList(T808Message message, OnlineDevice device) {
        try {
            // A JSON round trip converts the decoded body into BatchGpsInfo whatever its runtime
            // class.
            BatchGpsInfo batchGpsInfo = JSON.parseObject(JSON.toJSONString(message.getMsgBody()), BatchGpsInfo.class);
            List<T808GpsInfo> list = batchGpsInfo.getGpsInfos();
            //过滤异常数据
            if (CollectionUtils.isEmpty(list)) return;
            // An empty or missing list skips the loop, but the finally block still acknowledges
            // the batch.
            T808MsgHead head = message.getMsgHead();
            int gpsInfoCount = list.size();
            // Each point is forwarded under head ID 0x0200, while the point itself records 0x0704.
            head.setMsgID(0x0200);
            for (int i = 0; i < gpsInfoCount; i++) {
                T808GpsInfo gpsInfo = list.get(i);
                gpsInfo.setSwiftNumber(message.getMsgHead().getMsgSN());
                gpsInfo.setReissue(1);
                // Type 0 marks a normal batch (reissue 0); any other type, including null, marks
                // every point as reissued.
                if (Objects.equals(batchGpsInfo.getType(), 0)) {
                    gpsInfo.setReissue(0);
                }
                gpsInfo.setMsgId(0x0704);
                // For a normal batch of 3 points only index 2 is true; for a reissue batch every
                // point is true.
                boolean isSendToClbs = gpsInfo.getReissue() >= 1 || i >= gpsInfoCount - 1;
                sendLocation(gpsInfo, head, device, isSendToClbs);
            }
        } catch (Exception ex) {
            logger.error("T808-处理批量定位信息异常数据:{};异常:{}", JSON.toJSONString(message), ex.getMessage(), ex);
        } finally {
            // The head ID is set back to 0x0704 so the reply acknowledges the batch itself, even
            // after an exception.
            message.getMsgHead().setMsgID(0x0704);
            T808Util.commonAck(device.getChannel(), message.getMsgHead(), 0);
        }
    }

    /**
     * 处理位置服务数据,基站/GPS定时
     *
     * @param gpsInfo 定位信息
     * @param device  监控对象
     */
    private void handleBaseStationData(T808GpsInfo gpsInfo, OnlineDevice device) {
        //构建当前设置时间戳
        long sysTime = DateTimeUtil.getNowSecondTimestamp();
        // Only live points (reissue 0) update lastTime and the run state; reissued ones skip
        // straight to the LBS check.
        if (gpsInfo.getReissue() == 0) {
            //设置设备最后一次上线时间
            device.setLastTime(sysTime);
            //构建运营状态数据(0/1)
            int acc = ConverUtil.binaryLongWithOne(gpsInfo.getStatus(), 0);
            Double speed = gpsInfo.getSpeed();
            Integer type = 0;
            // Running (type 1) needs status bit 0 set and a speed of at least 1; everything else
            // is type 0.
            if (acc == 1) {
                if (speed >= 1) type = 1;
            }
            //构建当前行驶持续时长
            gpsInfo.setDurationTime(0L);
            // If the run type is unchanged, the duration in milliseconds is the time since the
            // last change: lastLocationTime 1000 and now 1030 give 30000.
            if (type.equals(device.getRunType())) {
                gpsInfo.setDurationTime((sysTime - device.getLastLocationTime()) * 1000);
            } else {
                // A change of run type resets the reference time to now, and the duration on this
                // point stays 0.
                device.setRunType(type);
                device.setLastLocationTime(sysTime);
                device.setDurationTime(0L);
            }
        }
        //获取gps定位状态
        int checkGps = ConverUtil.binaryLongWithOne(gpsInfo.getStatus(), 1);
        // Status bit 1 set, or no LBS data, ends the method here; only an LBS-only point is
        // resolved through gouldUtil.
        if (checkGps == 1 || gpsInfo.getLbsData() == null || gpsInfo.getLbsData().size() <= 0) return;
        gouldUtil.lbsWifiToPosition(device, gpsInfo);
        long gpsTime = DateTimeUtil.getSecondTime(gpsInfo.getTime());
        // A point less than 120 seconds old needs no timing sync; one 300 seconds old causes the
        // LBS timing parameter to be sent.
        if (sysTime - gpsTime < 120) return;
        //当GPS信息非实时且LBS信息不为空，则有同步GPS信息的需要
        device.writeAndFlush(createLbsTimingMessage(device));
    }

    public T808Message createLbsTimingMessage(OnlineDevice device) {
        // Builds one parameter item with ID 0xF308 and length 0x0F whose value is a StationParam
        // with fixed settings.
        JSONObject param = new JSONObject();
        param.put("paramId", 0xF308);
        param.put("paramLength", 0x0F);
        StationParam stationParam = new StationParam();
        stationParam.setLocationPattern(0xFF);
        stationParam.setLocationNumber(-1);
        stationParam.setRequiteTime("000001");
        stationParam.setLocationTimeNum(0);
        stationParam.setLocationTime("");
        param.put("paramValue", stationParam);
        JSONArray paramItems = new JSONArray();
        paramItems.add(param);
        SetParam11 ack = new SetParam11();
        // One package holding one parameter, sent as 0x8103 with the device's serial and SIM
        // number.
        ack.setPackageSum(1);
        ack.setParametersCount(1);
        ack.setParamItems(paramItems);
        return T808Util.getT808Msg(0x8103, device.getMsgSn(), device.getSimcardNumber(), ack);
    }

    public void printLog(String title, T808Message msg, Integer msgId, OnlineDevice device) {
        T808MsgHead head = msg.getMsgHead();
        // The head's protocol type name, when present, replaces the supplied title.
        title = head.getProtocolType() != null ? head.getProtocolType().getName() : title;
        StringBuilder logBuilder = new StringBuilder(title);
        logBuilder.append("-接收消息(").append(head.getMsgIdHex()).append("),msgSn:");
        logBuilder.append(head.getMsgSN()).append("|").append(head.getMobile());
        try {
            if (device != null) {
                logBuilder.append("|").append(device.getMonitorName());
            }
            // With detailed logging on, the full body is logged as JSON and the per-ID summary is
            // skipped; the finally block still writes the line.
            if (systemConfig.isShowLogDetailsEnable()) {
                if (Objects.nonNull(msg.getMsgBody())) {
                    logBuilder.append(";消息详情:").append(JSON.toJSONString(msg.getMsgBody()));
                }
                return;
            }
            // A fragment still being collected logs its package sum and number and stops.
            if (msg.getMsgBody() == null && head.getPackageSum() > 0) {
                logBuilder.append(";正在分包处理");
                logBuilder.append(head.getPackageSum()).append("/");
                logBuilder.append(head.getPackageNO());
                return;
            }
            // Dispatches on the msgId argument, not on the head ID.
            switch (msgId) {
                case 0x0001: //终端通用应答消息
                    // A JSON round trip is used so that the answer fields can be read whatever the
                    // body's runtime class is.
                    DeviceGeAck geAck = JSON.parseObject(JSON.toJSONString(msg.getMsgBody()), DeviceGeAck.class);
                    if (Objects.nonNull(geAck)) {
                        logBuilder.append(";终端应答信息:");
                        logBuilder.append("应答指令:0x").append(String.format("%04X", geAck.getAnswerIDACK())).append("|");
                        logBuilder.append("应答流水号:").append(geAck.getMsgSNACK()).append("|");
                        logBuilder.append("结果:").append(geAck.getResult());
                    }
                    break;
                case 0x0002: //心跳指令
                    logBuilder.append(";心跳指令；");
                    logBuilder.append("流水号:").append(head.getMsgSN());
                    break;
                case 0x0200: //位置上报数据
                    T808GpsInfo gpsInfo = (T808GpsInfo) msg.getMsgBody();
                    if (Objects.nonNull(gpsInfo)) {
                        logBuilder.append(";定位信息:");
                        logBuilder.append("alarm(").append(gpsInfo.getAlarm()).append(")").append("|");
                        logBuilder.append("status(").append(gpsInfo.getStatus()).append(")").append("|");
                        logBuilder.append(gpsInfo.getLongitude()).append("|");
                        logBuilder.append(gpsInfo.getLatitude()).append("|");
                        logBuilder.append(gpsInfo.getSpeed()).append("|");
                        logBuilder.append(gpsInfo.getTime());
                    }
                    break;
                case 0x0704: //批量上报数据
                    BatchGpsInfo batchGpsInfo = (BatchGpsInfo) msg.getMsgBody();
                    if (Objects.nonNull(batchGpsInfo)) {
                        logBuilder.append(";批量定位信息");
                        // Type 1 is labelled as blind-area reissue; any other type is labelled as
                        // a normal batch.
                        logBuilder.append(";类型:").append(batchGpsInfo.getType() == 1 ? "盲区补报" : "正常位置批量汇报");
                        logBuilder.append(";定位数:").append(batchGpsInfo.getSum());
                        if (batchGpsInfo.getSum() > 0 && Objects.nonNull(batchGpsInfo.getGpsInfos())) {
                            logBuilder.append(";第一条时间").append(batchGpsInfo.getGpsInfos().get(0).getTime());
                        }
                    }
                    break;
                case 0x0801:
                    MultimediaData multimediaData = (MultimediaData) msg.getMsgBody();
                    if (Objects.nonNull(multimediaData)) {
                        logBuilder.append("多媒体信息（").append(head.getPackageSum());
                        logBuilder.append("）已完成解析;ID:").append(multimediaData.getID());
                        logBuilder.append(";类型:").append(multimediaData.getType());
                        logBuilder.append(";格式:").append(multimediaData.getFormatCode());
                        logBuilder.append(";事件项:").append(multimediaData.getEventCode());
                        logBuilder.append(";通道:").append(multimediaData.getWayID());
                    }
                    break;
                case 0x0E10:
                    IdentityDiscern discern = (IdentityDiscern) msg.getMsgBody();
                    if (discern != null) {
                        logBuilder.append("驾驶员信息识别上报").append(";result:").append(discern.getResult());
                        if (Objects.nonNull(discern.getGpsInfo())) {
                            logBuilder.append(";定位信息:");
                            logBuilder.append("alarm(").append(discern.getGpsInfo().getAlarm()).append(")").append("|");
                            logBuilder.append("status(").append(discern.getGpsInfo().getStatus()).append(")").append("|");
                            logBuilder.append(discern.getGpsInfo().getLongitude()).append("|");
                            logBuilder.append(discern.getGpsInfo().getLatitude()).append("|");
                            logBuilder.append(discern.getGpsInfo().getSpeed()).append("|");
                            logBuilder.append(discern.getGpsInfo().getTime());
                        }
                        logBuilder.append(";相似度阈值:(").append(discern.getSimilarityValue()).append(")").append(discern.getSimilarity());
                        logBuilder.append(";type:").append(discern.getType());
                        logBuilder.append(";ID:").append(discern.getFaceId());
                        logBuilder.append(";format:").append(discern.getFormat());
                        // Logs the photo length, or a fixed note when there is no photo data.
                        logBuilder.append(";dataLength:").append(Objects.isNull(discern.getPhotoData()) ? "无图片内容" : discern.getPhotoData().length);
                    }
                    break;
                default:
                    if (Objects.nonNull(msg.getMsgBody())) {
                        logBuilder.append(";消息详情:").append(JSON.toJSONString(msg.getMsgBody()));
                    }
                    break;
            }
        } catch (Exception e) {
            // 拼接异常时仍输出已拼接的日志内容
        } finally {
            // Always logs what was built, so a failure while building still leaves a partial line.
            logger.info(logBuilder.toString());
        }
    }

    public void DeviceCommonAck(OnlineDevice device, T808MsgHead head, int regRet) {
        // Uses the device's own channel and current serial for the reply.
        DeviceCommonAck(device.getChannel(), device.getMsgSn(), head, regRet);
    }

    public void DeviceCommonAck(Channel channel, int msgSn, T808MsgHead head, int regRet) {
        // Terminal general replies (ID 1) are never acknowledged, which avoids a reply loop.
        if (Objects.equals(head.getMsgID(), 1)) return;
        PlantGeAck ack = new PlantGeAck();
        ack.setMsgSNACK(head.getMsgSN());
        // The reply echoes the received serial and ID so that the terminal can match it to its
        // request.
        ack.setMsgIDACK(head.getMsgID());
        ack.setRegRet(regRet);
        // The outgoing serial comes from the caller; the device type is copied so the encoder uses
        // the terminal's protocol variant.
        T808Message message = MsgUtil.getT808Msg(0x8001, msgSn, head.getMobile(), ack);
        message.getMsgHead().setDeviceType(head.getDeviceType());
        channel.writeAndFlush(message);
    }
}
