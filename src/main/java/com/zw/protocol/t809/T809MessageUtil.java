/*
 * Turns 808 terminal messages into 809 messages and queues them on Kafka for the 809 forwarding
 * service. Each public method builds a MainVehicleInfo wrapper through getT809Message, then routes
 * it one of two ways. Reports go to every platform bound to the SIM through T809Manager. Answers
 * look up the platform that issued the command in JTT809MsgCache, under the SIM plus "_" plus a
 * serial number or command id, and usually drop that cache entry. Public methods catch and log
 * their own exceptions, so a failed forward does not reach the caller.
 */
package com.zw.protocol.t809;

import com.alibaba.fastjson2.JSONObject;
import com.zw.cache.JTT809MsgCache;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T809Plat;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.domain.t808.body.MultimediaData;
import com.zw.common.domain.t809.T809Message;
import com.zw.common.domain.t809.body.MainVehicleInfo;
import com.zw.common.kafka.queue.KafkaProducerQueue;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.MsgUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 808消息转809消息, 发送至809转发服务
 * <p>
 * 终端主动上报的消息发往该终端绑定的全部809平台; 对809平台下发指令的应答只发往下发该指令的平台
 */
@Component
public class T809MessageUtil {

    private static final Logger logger = LoggerFactory.getLogger(T809MessageUtil.class);

    // 主链路动态信息交换
    private static final int UP_EXG_MSG = 0x1200;
    // 上传车辆注册信息
    private static final int UP_EXG_MSG_REGISTER = 0x1201;
    // 主动上报驾驶员身份信息
    private static final int UP_EXG_MSG_REPORT_DRIVER_INFO = 0x120C;
    // 主动上报车辆电子运单
    private static final int UP_EXG_MSG_TAKE_EWAYBILL = 0x120D;
    // 主链路车辆监管
    private static final int UP_CTRL_MSG = 0x1500;
    // 车辆拍照应答
    private static final int UP_CTRL_MSG_TAKE_PHOTO_ACK = 0x1502;
    // 上报车辆行驶记录应答
    private static final int UP_CTRL_MSG_TAKE_TRAVEL_ACK = 0x1504;
    // 查询终端参数应答(扩展)
    private static final int UP_CTRL_MSG_TERMINAL_PARAM_ACK = 0x1506;
    // 查询区域或线路数据应答(扩展)
    private static final int UP_CTRL_MSG_AREA_ROUTE_ACK = 0x1507;
    // 上传电子证书应答(扩展)
    private static final int UP_CTRL_MSG_DIGITAL_CERTIFICATE_ACK = 0x1508;
    // 音视频资源目录
    private static final int UP_SEARCH_MSG = 0x1900;
    // 查询音视频资源目录应答
    private static final int UP_SEARCH_MSG_RESOURCE_ACK = 0x1902;
    // 远程录像下载
    private static final int UP_DOWNLOAD_MSG = 0x1B00;
    // 远程录像下载完成通知
    private static final int UP_DOWNLOAD_MSG_END_INFORM = 0x1B02;

    /**
     * 车辆注册信息长度: 平台唯一编码11 + 终端厂商编号11 + 终端型号8 + 终端编号7 + SIM卡号12
     */
    private static final int REGISTER_DATA_LENGTH = 49;
    /**
     * 录像下载完成通知长度: 结果1 + 会话流水号2
     */
    private static final int DOWNLOAD_END_DATA_LENGTH = 3;

    /**
     * send() hands each finished message to sendToT809Msg.
     */
    @Autowired
    private KafkaProducerQueue kafkaQueue;

    /**
     * Gives the SIM's platform bindings for registration and reports.
     */
    @Autowired
    private T809Manager t809Manager;

    /**
     * 鉴权后上报车辆注册信息(每个绑定平台一条)
     */
    public void upRegisterTo809(OnlineDevice device, MonitorInfo monitorInfo) {
        // The try wraps the whole loop, so an exception while building one platform's message also
        // stops the remaining platforms.
        try {
            // Only vehicles with a non-blank SIM have bindings; each binding gets its own message,
            // carrying that platform's id in the data and sent to that platform alone.
            for (T809Plat plat : t809Manager.t809CheckProtocolType(monitorInfo.getSimcardNumber(), monitorInfo.getMonitorType())) {
                JSONObject data = new JSONObject();
                data.put("platformId", plat.getPlatformId());
                data.put("producerId", device.getManufacturerId());
                data.put("terminalModelType", device.getDeviceModelNumber());
                data.put("terminalId", monitorInfo.getDeviceNumber());
                data.put("terminalSimcode", monitorInfo.getSimcardNumber());
                // The declared length is the fixed 49 from REGISTER_DATA_LENGTH, not measured from
                // the data.
                T809Message message = getT809Message(UP_EXG_MSG, UP_EXG_MSG_REGISTER, REGISTER_DATA_LENGTH, data, monitorInfo);
                send(message, Collections.singletonList(plat.getPlatformId()));
            }
        } catch (Exception e) {
            logger.error("{}-上报809车辆注册信息异常:{}", monitorInfo.getSimcardNumber(), e.getMessage(), e);
        }
    }

    /**
     * 查询终端参数应答(0x0104)
     */
    public void upTerminalSetsAck(T808Message msg, MonitorInfo monitorInfo) {
        // Routed by the serial number in the first two body bytes, through answerToPlatform.
        answerToPlatform(msg, monitorInfo, UP_CTRL_MSG, UP_CTRL_MSG_TERMINAL_PARAM_ACK);
    }

    /**
     * 查询区域或线路数据应答(0x0608)
     */
    public void sendLineto809(T808Message msg, MonitorInfo monitorInfo) {
        // The whole raw body is forwarded as hex with its byte length; a missing body throws and
        // is only logged.
        try {
            // 应答消息体无应答流水号, 按下发查询指令(0x8608)时的缓存转发
            byte[] body = msg.getOriginalBody();
            T809Message message = getT809Message(UP_CTRL_MSG, UP_CTRL_MSG_AREA_ROUTE_ACK, body.length, CoderUtil.getHexBytes(body), monitorInfo);
            // The key is the SIM plus "_8608" rather than a serial number; reCache false drops the
            // entry once this answer is forwarded.
            sendToCommandPlatform(message, monitorInfo.getSimcardNumber() + "_8608", false);
        } catch (Exception e) {
            logger.error("{}-809区域线路应答异常:{}", monitorInfo.getSimcardNumber(), e.getMessage(), e);
        }
    }

    /**
     * 行驶记录数据上传(0x0700)
     */
    public void travelAck(T808Message msg, MonitorInfo monitorInfo) {
        // Forwarded only to the platform cached under the serial number in the answer's first
        // WORD.
        answerToPlatform(msg, monitorInfo, UP_CTRL_MSG, UP_CTRL_MSG_TAKE_TRAVEL_ACK);
    }

    /**
     * 电子运单上报(0x0701)
     */
    public void waybill(T808Message msg, MonitorInfo monitorInfo) {
        // A waybill is unsolicited, so it goes to every bound platform rather than through the
        // command cache.
        reportToPlatforms(msg, monitorInfo, UP_EXG_MSG, UP_EXG_MSG_TAKE_EWAYBILL);
    }

    /**
     * 驾驶员身份信息采集上报(0x0702)
     */
    public void driverMsg(T808Message msg, MonitorInfo monitorInfo) {
        // Same broadcast path as the waybill, with the driver-info data type.
        reportToPlatforms(msg, monitorInfo, UP_EXG_MSG, UP_EXG_MSG_REPORT_DRIVER_INFO);
    }

    /**
     * 终端上传音视频资源列表(0x1205)
     */
    public void videoResourcesAck(T808Message msg, MonitorInfo monitorInfo) {
        // Answers the platform's resource query, routed by the answered serial number.
        answerToPlatform(msg, monitorInfo, UP_SEARCH_MSG, UP_SEARCH_MSG_RESOURCE_ACK);
    }

    /**
     * 上传电子证书(0x1501)
     */
    public void upDigitalCertificate(T808Message msg, MonitorInfo monitorInfo) {
        // Treated as an answer, so it is dropped unless a command is cached under its first WORD.
        answerToPlatform(msg, monitorInfo, UP_CTRL_MSG, UP_CTRL_MSG_DIGITAL_CERTIFICATE_ACK);
    }

    /**
     * 文件上传完成通知(0x1206)
     */
    public void t809UpDownLoadMsgEndInform(DeviceGeAck geAck, MonitorInfo monitorInfo) {
        try {
            // A null ack sends nothing.
            if (geAck == null) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("result", geAck.getResult());
            data.put("sessionId", geAck.getMsgSNACK());
            // The data holds only result and sessionId, and the length is the fixed 3 from
            // DOWNLOAD_END_DATA_LENGTH.
            T809Message message = getT809Message(UP_DOWNLOAD_MSG, UP_DOWNLOAD_MSG_END_INFORM, DOWNLOAD_END_DATA_LENGTH, data, monitorInfo);
            // 发送给下发文件上传指令(0x9206)的平台, 其缓存在指令应答时保留
            sendToCommandPlatform(message, cacheKey(monitorInfo, geAck.getMsgSNACK()), false);
        } catch (Exception e) {
            logger.error("{}-809录像下载完成通知异常:{}", monitorInfo.getSimcardNumber(), e.getMessage(), e);
        }
    }

    /**
     * 拍照应答(0x0801多媒体数据上传)
     */
    public void photosAckTo809(MultimediaData multimedia, MonitorInfo monitorInfo) {
        try {
            // 仅平台下发指令(事件项0)触发的拍照
            if (multimedia == null || (multimedia.getEventCode() != null && multimedia.getEventCode() != 0)) {
                return;
            }
            // Routed by the SIM plus "_8801" entry, not a serial number; a null event code also
            // counts as platform-triggered, and with no cached entry nothing is sent.
            String key = monitorInfo.getSimcardNumber() + "_8801";
            String platformId = JTT809MsgCache.getPlatformId(key);
            if (platformId == null) {
                return;
            }
            // The entry is removed before sending, so later uploads for the same SIM are ignored
            // until an 8801 command is cached again.
            JTT809MsgCache.invalidate(key);
            // The whole multimedia object becomes the data through JSONObject.from, with a
            // declared length of 0.
            T809Message message = getT809Message(UP_CTRL_MSG, UP_CTRL_MSG_TAKE_PHOTO_ACK, 0, JSONObject.from(multimedia), monitorInfo);
            send(message, Collections.singletonList(platformId));
        } catch (Exception e) {
            logger.error("{}-809拍照应答异常:{}", monitorInfo.getSimcardNumber(), e.getMessage(), e);
        }
    }

    /**
     * 按终端应答流水号转发至下发指令的809平台
     *
     * @param reCache true-保留指令缓存(后续还有应答)
     * @return true-已转发, false-无对应809平台
     */
    public boolean toJt809MsgByMsgSn(T809Message t809Message, DeviceGeAck geAck, MonitorInfo monitorInfo, boolean reCache) {
        try {
            // The answered serial in geAck picks the platform; reCache true keeps the entry so the
            // same key can still route later messages such as the 0x1206 notice; a null geAck
            // throws inside the try and returns false.
            return sendToCommandPlatform(t809Message, cacheKey(monitorInfo, geAck.getMsgSNACK()), reCache);
        } catch (Exception e) {
            logger.error("{}-809应答转发异常:{}", monitorInfo.getSimcardNumber(), e.getMessage(), e);
            return false;
        }
    }

    /**
     * 终端主动上报: 发往全部绑定平台
     */
    private void reportToPlatforms(T808Message msg, MonitorInfo monitorInfo, int msgId, int dataType) {
        try {
            // A null raw body is tolerated: the data falls back to the parsed body and the length
            // to 0.
            byte[] body = msg.getOriginalBody();
            Object data = data(msg, body);
            if (data == null) {
                return;
            }
            // Recipients are recomputed from the current bindings for each message; an empty list
            // makes send return false without queuing.
            send(getT809Message(msgId, dataType, body == null ? 0 : body.length, data, monitorInfo), boundPlatformIds(monitorInfo));
        } catch (Exception e) {
            logger.error("{}-808消息({})转809异常:{}", monitorInfo.getSimcardNumber(), msg.getMsgHead().getMsgIdHex(), e.getMessage(), e);
        }
    }

    /**
     * 平台指令应答: 只发往下发指令的平台
     */
    private void answerToPlatform(T808Message msg, MonitorInfo monitorInfo, int msgId, int dataType) {
        try {
            byte[] body = msg.getOriginalBody();
            // The serial is read from the raw bytes, so a body shorter than two bytes is dropped
            // even when a parsed body exists.
            Integer msgSn = answeredMsgSn(body);
            Object data = data(msg, body);
            if (msgSn == null || data == null) {
                return;
            }
            T809Message message = getT809Message(msgId, dataType, body == null ? 0 : body.length, data, monitorInfo);
            // The return value is ignored, so an answer with no cached platform is dropped without
            // a log.
            sendToCommandPlatform(message, cacheKey(monitorInfo, msgSn), false);
        } catch (Exception e) {
            logger.error("{}-808应答({})转809异常:{}", monitorInfo.getSimcardNumber(), msg.getMsgHead().getMsgIdHex(), e.getMessage(), e);
        }
    }

    /**
     * A blank or missing platform id returns false and queues nothing; because the entry is
     * removed before send, it is gone even if queuing then throws.
     */
    private boolean sendToCommandPlatform(T809Message message, String key, boolean reCache) {
        String platformId = JTT809MsgCache.getPlatformId(key);
        if (StringUtils.isBlank(platformId)) {
            return false;
        }
        if (!reCache) {
            JTT809MsgCache.invalidate(key);
        }
        return send(message, Collections.singletonList(platformId));
    }

    /**
     * Copies the ids into a new list on the message, queues it and returns true; an empty list
     * queues nothing.
     */
    private boolean send(T809Message message, List<String> platformIds) {
        if (platformIds.isEmpty()) {
            return false;
        }
        message.setPlatformIds(new ArrayList<>(platformIds));
        kafkaQueue.sendToT809Msg(message);
        return true;
    }

    /**
     * distinct() keeps one id when a SIM is bound to the same platform twice, so that platform
     * gets one copy.
     */
    private List<String> boundPlatformIds(MonitorInfo monitorInfo) {
        return t809Manager.t809CheckProtocolType(monitorInfo.getSimcardNumber(), monitorInfo.getMonitorType()).stream()
                .map(T809Plat::getPlatformId)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * The plate number comes from the monitor name and the colour from plateColor; the data is a
     * JSONObject or a hex string, and the length is whatever the caller passes.
     */
    private T809Message getT809Message(int msgId, int dataType, int dataLength, Object data, MonitorInfo monitorInfo) {
        MainVehicleInfo info = new MainVehicleInfo();
        info.setVehicleNo(monitorInfo.getMonitorName());
        info.setVehicleColor(plateColor(monitorInfo));
        info.setDataType(dataType);
        info.setDataLength(dataLength);
        info.setData(data);
        return MsgUtil.getT809Message(msgId, info);
    }

    /**
     * The plate colour is stored as text: "2" becomes 2, while null, blank or non-numeric text
     * gives null instead of throwing.
     */
    private static Integer plateColor(MonitorInfo monitorInfo) {
        try {
            return Integer.valueOf(monitorInfo.getPlateColor());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Must match the key under which the command's platform was cached: SIM "S" and serial 300
     * give "S_300"; a null serial gives "S_null".
     */
    private static String cacheKey(MonitorInfo monitorInfo, Integer msgSn) {
        return monitorInfo.getSimcardNumber() + "_" + msgSn;
    }

    /**
     * 应答流水号: 消息体的第一个WORD
     */
    private static Integer answeredMsgSn(byte[] body) {
        // Big-endian WORD: a body starting 0x01, 0x2C gives (0x01 << 8) | 0x2C = 300; masking with
        // 0xFF stops a byte such as 0x80 from sign-extending.
        if (body == null || body.length < 2) {
            return null;
        }
        return ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
    }

    /**
     * 809报文数据: 已解析的消息体, 否则为原始消息体的十六进制
     */
    private static Object data(T808Message msg, byte[] body) {
        // A parsed body wins and becomes a JSONObject; otherwise the raw bytes are sent as hex;
        // the result is null only when both are missing, which callers treat as nothing to send.
        return msg.getMsgBody() != null ? JSONObject.from(msg.getMsgBody()) : body == null ? null : CoderUtil.getHexBytes(body);
    }
}
