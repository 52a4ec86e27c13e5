/*
 * Decodes a JT/T 808 position report body from a Netty ByteBuf into one T808GpsInfo, all during
 * construction. The fixed part (alarm and status words, coordinates, altitude, speed, direction
 * and BCD time) is read first. A loop then walks the id/length-prefixed extra items to the end of
 * the buffer. Chained items 0xF3 to 0xF8 carry sensor sub-items that setSensorInfo hands to
 * per-sensor parsers writing onto gpsInfo. Other items become JSONObjects through
 * setGpsAttachInfoValue, which tries common 2019 ids, a decoder chosen by protocolType, 2013 ADAS
 * ids, then generic ids. Failures are logged, and getBody returns whatever was filled.
 */
package com.zw.protocol.t808.coder.decode.body;

import cn.hutool.core.lang.UUID;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t808.adas.WarningInfo;
import com.zw.common.domain.t808.body.DeadZone;
import com.zw.common.domain.t808.body.DriveAssistInfo;
import com.zw.common.domain.t808.body.DriverSurveyInfo;
import com.zw.common.domain.t808.body.LbsMsg;
import com.zw.common.domain.t808.body.MediaInfo;
import com.zw.common.domain.t808.body.SpeedAnalyze;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.domain.t808.body.WiFiMsg;
import com.zw.common.domain.t808.body.f3.CirIoCheckSensor;
import com.zw.common.domain.t808.body.f3.CirIoCheckSensorAbnormal;
import com.zw.common.domain.t808.body.f3.CirIoCheckSensorStatus;
import com.zw.common.domain.t808.body.f3.ElectricityCheck;
import com.zw.common.domain.t808.body.f3.Hodometer;
import com.zw.common.domain.t808.body.f3.IoSignalData;
import com.zw.common.domain.t808.body.f3.LbsData;
import com.zw.common.domain.t808.body.f3.LiquidMass;
import com.zw.common.domain.t808.body.f3.LoadInfo;
import com.zw.common.domain.t808.body.f3.MileageSeneor;
import com.zw.common.domain.t808.body.f3.ObdData;
import com.zw.common.domain.t808.body.f3.OilExpend;
import com.zw.common.domain.t808.body.f3.OilMass;
import com.zw.common.domain.t808.body.f3.PositiveNegative;
import com.zw.common.domain.t808.body.f3.Rfid;
import com.zw.common.domain.t808.body.f3.RfidCardInfo;
import com.zw.common.domain.t808.body.f3.SimCrad;
import com.zw.common.domain.t808.body.f3.StreamObd;
import com.zw.common.domain.t808.body.f3.TemperaureSensor;
import com.zw.common.domain.t808.body.f3.TemphumiditySensor;
import com.zw.common.domain.t808.body.f3.Terminalcheck;
import com.zw.common.domain.t808.body.f3.TyreInfo;
import com.zw.common.domain.t808.body.f3.TyreInfos;
import com.zw.common.domain.t808.body.f3.VinData;
import com.zw.common.domain.t808.body.f3.WifisData;
import com.zw.common.domain.t808.body.f3.WorkHourSensor;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConstantUtil;
import com.zw.common.utils.ConverUtil;
import com.zw.common.utils.DateTimeUtil;
import com.zw.common.utils.GpsDataTranslate;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.common.utils.JttProtocolTypeEnumUtil;
import com.zw.common.utils.MathExtend;
import com.zw.common.utils.MathUtil;
import com.zw.common.utils.SignalStrengthUtil;
import com.zw.common.utils.SignalTypeEnum;
import com.zw.protocol.t808.coder.decode.body.version19.heilongjiang.DeDeviceVehicleStatus;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.util.ReferenceCountUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 位置信息
 */
public class DeT808GpsInfo extends AbstractDeCodeBody {

    private static final Logger logger = LoggerFactory.getLogger(DeT808GpsInfo.class);

    /**
     * The single result object. The constructor creates it, every helper writes sensor lists,
     * alarm objects and the safety flag onto it, and getBody hands it out.
     */
    private final T808GpsInfo gpsInfo;

    /**
     * Assigned first in the constructor and read by nearly every helper: it picks the decoder for
     * extra items, the width of tyre numbers and SIM numbers, and the alarm-sign layout.
     */
    private JttProtocolTypeEnum protocolType;

    /**
     * The whole body is decoded eagerly here. gpsInfo is created before the try, so getBody never
     * returns null. The finally block attaches the extra items parsed so far even when decoding
     * stops partway through.
     */
    public DeT808GpsInfo(ByteBuf in, int bodySize, JttProtocolTypeEnum protocolType, byte[] originalStr) {
        JSONArray gpsAttachInfoList = new JSONArray();
        gpsInfo = new T808GpsInfo();
        try {
            this.protocolType = protocolType;
            // originalStr is optional. When it is present, the bytes from the current reader index
            // up to index bodySize are kept as the raw body, so bodySize acts as an exclusive end
            // offset into originalStr here.
            if (Objects.nonNull(originalStr) && originalStr.length > 0) {
                gpsInfo.setOriginal(Arrays.copyOfRange(originalStr, in.readerIndex(), bodySize));
            }
            // Starts false; only an extra item 0x14 with bit 6 set can turn it on later in the
            // same decode.
            gpsInfo.setSpecialAlarm(false);
            gpsInfo.setAlarm(CoderUtil.getInt(in));
            gpsInfo.setStatus(CoderUtil.getInt(in));
            // Latitude and longitude are read before altitude because the fixed header stores them
            // in that order; each is a 4-byte value held in a long.
            long latitude = CoderUtil.getInt(in);
            long longitude = CoderUtil.getInt(in);
            // The transform result holds latitude at index 0 and longitude at index 1. The
            // untransformed values are also stored below, scaled by 10^6 to six decimals; for
            // example, raw 30123456 becomes 30.123456.
            Double[] array = GpsDataTranslate.transform(latitude, longitude);
            gpsInfo.setLatitude(array[0]);
            gpsInfo.setLongitude(array[1]);
            // Status bit 2 (mask 4) makes the transformed latitude negative, and bit 3 (mask 8)
            // does the same for longitude. The original latitude and longitude set just below are
            // never negated.
            if ((gpsInfo.getStatus() & (int) Math.pow(2, 2)) != 0) {
                gpsInfo.setLatitude(-gpsInfo.getLatitude());
            }
            if ((gpsInfo.getStatus() & (int) Math.pow(2, 3)) != 0) {
                gpsInfo.setLongitude(-gpsInfo.getLongitude());
            }
            gpsInfo.setOriginalLongitude(MathExtend.divide(longitude, 1E06, 6));
            gpsInfo.setOriginalLatitude(MathExtend.divide(latitude, 1E06, 6));
            // These are defaults. A 0x4F electricity sub-item later overwrites the signal type
            // from its communication type.
            gpsInfo.setLocationType(ConstantUtil.LOCATION_TYPE_GPS);
            gpsInfo.setSignalType(SignalTypeEnum.signalGps.getValue());
            gpsInfo.setAltitude(CoderUtil.getShort(in));
            // Speed is a 2-byte count of tenths, kept to two decimals; for example, raw 605
            // becomes 60.5.
            gpsInfo.setSpeed(MathExtend.divide(CoderUtil.getShort(in), 10.0, 2));
            gpsInfo.setDirection(CoderUtil.getShort(in));
            // The device time is a 6-byte BCD date. uploadtime is the server clock at decode time,
            // not a value from the message.
            gpsInfo.setTime(CoderUtil.getBCDDate(in, 6));
            gpsInfo.setUploadtime(DateTimeUtil.getNowTimeToyymmddhhmmss());
            gpsInfo.setProtocolType(protocolType.getType());
            // Everything left in the buffer after the 28-byte fixed header is treated as extra
            // items.
            getGpsAttachInfoList(in, gpsAttachInfoList);
        } catch (Exception ex) {
            logger.error("JT/T808-解析位置信息异常:{}", CoderUtil.getHexBytes(originalStr), ex);
        } finally {
            gpsInfo.setGpsAttachInfoList(gpsAttachInfoList);
        }
    }

    /**
     * Consumes the rest of the buffer as a sequence of items, each a 1-byte id, a 1-byte length
     * and that many data bytes. Sensor chains are routed to setSensorInfo, and every other item
     * goes to setGpsAttachInfoValue. Only cleanly decoded ordinary items are added to
     * gpsAttachInfoList.
     */
    private void getGpsAttachInfoList(ByteBuf in, JSONArray gpsAttachInfoList) {
        JSONObject attachInfo = null;
        // sum tracks the reader index at which the current item's id byte sits. It advances by
        // each item's size so that a failed sensor attempt can rewind to just after this item's id
        // and length bytes.
        int sum = in.readerIndex();
        // This is a name-containment test on the protocol enum, so any protocol type whose name
        // contains the OLD_F3_2013 name uses the old sensor layout.
        boolean isOldF3 = protocolType.getName().contains(JttProtocolTypeEnum.OLD_F3_2013.getName());
        // Records each sensor item decoded so far as a hex suffix; for example, after 0xF3 and
        // 0xF4 it reads "#F3#F4", which lets 0xF5 through next.
        StringBuilder attachinfoId = new StringBuilder();
        // At least four readable bytes are needed to start another item, so up to three trailing
        // bytes are left unread.
        while (in.readableBytes() > 3) {
            ByteBuf attachBuf = null;
            try {
                // 附加信息ID
                int attachId = CoderUtil.getByte(in);
                // 附加信息长度
                int attachLen = CoderUtil.getByte(in);
                boolean isF3 = false;
                if (checkF3Protocol(attachinfoId.toString(), attachId)) {
                    int len = 0;
                    int realLen = 0;
                    // In the old F3 layout, the length byte is used as the sub-item count, and
                    // sub-items are read straight from the main buffer. The bytes consumed are
                    // therefore what setSensorInfo returns, not attachLen.
                    if (isOldF3) {
                        len = setSensorInfo(in, attachLen, attachLen);
                        realLen = len;
                    } else if (attachLen >= 4) {
                        attachBuf = Unpooled.buffer(attachLen);
                        in.readBytes(attachBuf);
                        setSensorInfo(attachBuf, attachLen, -1);
                        len = attachLen;
                        realLen = attachLen;
                    }
                    // A len of 0 means no sub-item was counted. The reader index is then reset to
                    // just after this item's id and length bytes, and the item is decoded below as
                    // an ordinary item. In the newer layout, len equals attachLen whenever
                    // attachLen is at least 4, so only the old layout or a short item reaches this
                    // branch.
                    if (len == 0) {
                        in.readerIndex(sum + 2);
                    } else {
                        sum += (realLen + 2);
                        isF3 = true;
                        // Integer.toHexString(244).toUpperCase() gives "F4", so the suffix
                        // appended matches what checkF3Protocol looks for on the next sensor item.
                        attachinfoId.append("#").append(Integer.toHexString(attachId).toUpperCase());
                    }
                }
                // Ordinary items are copied into attachBuf before decoding. A decoder that reads
                // beyond the declared length then fails on attachBuf with
                // IndexOutOfBoundsException instead of eating into the next item.
                if (!isF3) {
                    attachInfo = new JSONObject();
                    // sum moves past this item before the copy, so it already points at the next
                    // item's id byte when the next iteration starts.
                    sum += (attachLen + 2);
                    attachBuf = Unpooled.buffer(attachLen);
                    in.readBytes(attachBuf);
                    attachInfo.put("gpsAttachInfoID", attachId);
                    attachInfo.put("gpsAttachInfoLen", attachLen);
                    // unusual defaults to 0. Decoders that store raw bytes, such as getUnresolved,
                    // set it to 1, which keeps the entry out of the list.
                    attachInfo.put("unusual", 0);
                    try {
                        setGpsAttachInfoValue(attachInfo, attachId, attachBuf, attachLen);
                    } catch (IndexOutOfBoundsException e) {
                        attachInfo.put("unusual", 1);
                        attachInfo.put("value", ByteBufUtil.getBytes(attachBuf));
                    }
                }
            } catch (Exception ex) {
                // Any other failure, such as the main buffer holding fewer than attachLen bytes,
                // flags the entry with its full copied bytes and is rethrown. This ends the loop;
                // the constructor logs the error, and entries already added stay in the list.
                if (attachInfo != null && attachBuf != null) {
                    attachInfo.put("unusual", 1);
                    attachBuf.readerIndex(0);
                    attachInfo.put("value", attachBuf.array());
                }
                throw ex;
            } finally {
                // Sensor-chain items leave attachInfo null and add nothing. Ordinary items are
                // added only while unusual is still 0. Resetting attachInfo to null stops a stale
                // object from being re-added on the next iteration.
                if (Objects.nonNull(attachInfo) && attachInfo.getIntValue("unusual") == 0) {
                    gpsAttachInfoList.add(attachInfo);
                }
                attachInfo = null;
                // attachBuf is released on every path, for both sensor copies and ordinary items;
                // the refCnt check skips a buffer that has already been released.
                if (attachBuf != null && attachBuf.refCnt() > 0) {
                    ReferenceCountUtil.release(attachBuf);
                }
            }
        }
    }

    /**
     * 0xF3 (243) is always accepted. 0xF4 to 0xF8 are accepted only when the last recorded sensor
     * item was the one just before them; for example, "#F3" lets 244 (0xF4) through but not 245
     * (0xF5). Ordinary items in between do not break the chain, because attachinfoId grows only on
     * sensor items.
     */
    private boolean checkF3Protocol(String attachinfoId, int attachId) {
        boolean f3Flag = attachId == 243;
        boolean f4Flag = attachId == 244 && attachinfoId.endsWith("#F3");
        boolean f5Flag = attachId == 245 && attachinfoId.endsWith("#F4");
        boolean f6Flag = attachId == 246 && attachinfoId.endsWith("#F5");
        boolean f7Flag = attachId == 247 && attachinfoId.endsWith("#F6");
        boolean f8Flag = attachId == 248 && attachinfoId.endsWith("#F7");
        return f3Flag || f4Flag || f5Flag || f6Flag || f7Flag || f8Flag;
    }


    /**
     * Reads count media records of 17 bytes each: a 6-byte BCD SIM number, a 2-byte alarm id, a
     * 6-byte BCD time and three 1-byte fields. When the stored protocol type is ZHONG_WEI_2019,
     * the SIM number is 10 bytes and each record is 21 bytes. The 17-byte size is the unit that
     * getHeiLongJiangAttachValue divides lengths by.
     */
    private List<MediaInfo> getMediaInfos(ByteBuf in, Integer count) {
        List<MediaInfo> mediaInfos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MediaInfo mediaInfo = new MediaInfo();
            // This compares the integer type stored on gpsInfo in the constructor, not the
            // protocolType field, though both come from the same enum value.
            if (Objects.equals(gpsInfo.getProtocolType(), JttProtocolTypeEnum.ZHONG_WEI_2019.getType())) {
                mediaInfo.setSimcardNumber(CoderUtil.getTrimmedBcdString(in, 10));
            } else {
                mediaInfo.setSimcardNumber(CoderUtil.getTrimmedBcdString(in, 6));
            }
            mediaInfo.setAlarmIdent(CoderUtil.getShort(in));
            mediaInfo.setTime(CoderUtil.getBCDDate(in, 6));
            mediaInfo.setMultiType(CoderUtil.getByte(in));
            mediaInfo.setSerialNumber(CoderUtil.getByte(in));
            mediaInfo.setReserve(CoderUtil.getByte(in));
            mediaInfos.add(mediaInfo);
        }
        return mediaInfos;
    }

    /**
     * Reads count alarm-sign records through getAlarmSignInfo, so each record's size follows the
     * protocolType layout chosen there (21 bytes for ZHONG_WEI_2019).
     */
    private List<AlarmSign> getZhongWeiMediaInfos(ByteBuf in, Integer count) {
        List<AlarmSign> mediaInfos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            mediaInfos.add(getAlarmSignInfo(in));
        }
        return mediaInfos;
    }

    /**
     * Walks sensor sub-items, each a 1-byte id, a 1-byte length and that many data bytes, and
     * returns the bytes accounted for, counting 2 header bytes per sub-item. A negative sum means
     * the count is read from the first byte, and attachLen drops by one to leave the payload size.
     * Otherwise sum itself is the count.
     */
    private Integer setSensorInfo(ByteBuf in, int attachLen, int sum) {
        int id = 0;
        int len = 0;
        if (sum < 0) {
            sum = CoderUtil.getByte(in);
            attachLen--;
        }
        ByteBuf body = null;
        // With a count of 0, the loop never runs and 0 is returned, which makes the old-layout
        // caller rewind and decode the item as an ordinary one.
        for (int i = 0; i < sum; i++) {
            try {
                // 子协议类型ID
                id = CoderUtil.getByte(in);
                // 子协议长度
                int sensorLen = CoderUtil.getByte(in);
                // When fewer bytes remain than the sub-item claims, the remainder is skipped and
                // the method returns at once. With attachLen 20 and 25 bytes left, 25 > 18, so 18
                // bytes are skipped and len + 22 is returned. With 10 bytes left, 10 bytes are
                // skipped and len + 12 is returned.
                int restBytes = in.readableBytes();
                if (restBytes < sensorLen) {
                    if (restBytes > attachLen - 2) {
                        in.skipBytes(attachLen - 2);
                        return len + attachLen + 2;
                    }
                    in.skipBytes(restBytes);
                    return len + restBytes + 2;
                }
                // readBytes(int) returns a separate buffer with its own reference count, already
                // advanced past in. A parser that reads too little or fails therefore does not
                // shift the next sub-item; the buffer is released in finally.
                body = in.readBytes(sensorLen);
                // Every parser here returns its sensorLen plus 2, so len grows by the bytes walked
                // in the input whatever the parser actually read from body. Sub-items with the
                // same id family, such as 0x21 to 0x25, append to one list on gpsInfo.
                switch (id) {
                    case 0x08:
                        len += setLbsData(id, body, sensorLen);
                        break;
                    case 0x09:
                        len += setWifiData(id, body, sensorLen);
                        break;
                    case 0x1A: //PID-系统信息 SIM卡信息
                        len += setSimCradInfo(id, body, sensorLen);//SIM卡信息
                        break;
                    case 0x1D:    // RFID信息
                    case 0x1E:
                    case 0x1F:
                        len += setRfid(id, body, sensorLen);
                        break;
                    case 0x21: //PID-任务附加消息 温度传感器
                    case 0x22:
                    case 0x23:
                    case 0x24:
                    case 0x25:
                        len += setTemperatureSensorData(id, body, sensorLen);
                        break;
                    case 0x26: //PID-任务附加消息 温湿度传感器
                    case 0x27:
                    case 0x28:
                    case 0x29:
                        len += setTemphumiditySensorData(id, body, sensorLen);
                        break;
                    case 0x41: //PID-任务附加消息 油量传感器
                    case 0x42:
                    case 0x43:
                    case 0x44:
                        len += setOilMass(id, body, sensorLen);
                        break;
                    case 0x45: //PID-任务附加消息 耗油量传感器
                    case 0x46:
                        len += setOilExpend(id, body, sensorLen);
                        break;
                    case 0x47: // 液位传感器
                    case 0x48:
                    case 0x49:
                    case 0x4A:
                    case 0x4B:
                    case 0x4C:
                    case 0x4D:
                    case 0x4E:
                        len += setLiquidMass(id, body, sensorLen);
                        break;
                    case 0x4F:
                        len += setElectricityCheck(id, body, sensorLen);    // 电信息检测
                        break;
                    case 0x50:
                        len += setTerminalcheck(id, body, sensorLen);    // 终端安检
                        break;
                    case 0x51: //PID-任务附加消息 收绳信息
                        len += setPositiveNegative(id, body, sensorLen);
                        break;
                    case 0x53:
                        len += setMileageSensorData(id, body, sensorLen);
                        break;
                    case 0x64:
                        len += setDriveWarningData(body, sensorLen);
                        break;
                    case 0x65:
                        len += setUnusualDriveWarningData(body, sensorLen);
                        break;
                    case 0x70:
                    case 0x71:
                        len += setLoadInfo(id, body, sensorLen);
                        break;
                    case 0x80:
                    case 0x81: // 工时设置参数
                        len += setWorkHourSettingParam(id, body, sensorLen);
                        break;
                    case 0x90: //PID-IO外设信号
                        len += setIOSignalData(id, body, sensorLen);
                        break;
                    case 0x91:
                    case 0x92:
                        len += setCirIoCheck(id, body, sensorLen); // IO状态检测
                        break;
                    case 0xE3:
                        len += setTyreInfo(id, body, sensorLen);
                        break;
                    case 0xE5:
                        len += setHodometer(id, body, sensorLen);
                        break;
                    case 0xE6: // VIN码
                        len += setVin(id, body, sensorLen);
                        break;
                    case 0xE7:
                        len += getF3ObdInfo(id, body, sensorLen);
                        break;
                    // Unknown sub-item ids are skipped but still counted, so an item made only of
                    // unknown sub-items is still treated as sensor data rather than rewound.
                    default:
                        len += sensorLen + 2;
                        break;
                }
            } catch (Exception e) {
                logger.error("解析传感器ID：{}异常", id, e);
            } finally {
                if (body != null && body.refCnt() > 0) {
                    ReferenceCountUtil.release(body);
                }
                body = null;
            }
        }
        return len;
    }

    /**
     * Reuses any OBD record already on gpsInfo, keeping its id and length, but replaces its stream
     * count and stream list. The count is a 2-byte value, followed by that many streams whose
     * widths getStreamObd chooses by stream id.
     */
    private Integer getF3ObdInfo(int id, ByteBuf in, int len) {
        ObdData obdData = gpsInfo.getObd();
        if (Objects.isNull(obdData)) {
            obdData = new ObdData();
            obdData.setId(id);
            obdData.setLen(len);
        }
        obdData.setStreamSum(CoderUtil.getShort(in));
        List<StreamObd> obds = new ArrayList<>();
        for (int i = 0; i < obdData.getStreamSum(); i++) {
            obds.add(getStreamObd(in));
        }
        obdData.setStreamList(obds);
        gpsInfo.setObd(obdData);
        return len + 2;
    }

    /**
     * Each 0x1D to 0x1F sub-item appends one Rfid to gpsInfo's list. A one-byte payload is kept as
     * an unusual entry holding that byte.
     */
    private Integer setRfid(int id, ByteBuf in, int len) {
        if (Objects.isNull(gpsInfo.getRfidList())) {
            gpsInfo.setRfidList(new ArrayList<>());
        }
        Rfid rfid = new Rfid();
        rfid.setId(id);
        rfid.setLen(len);
        if (rfid.getLen() == 1) {
            rfid.setUnusual(1);
            rfid.setContent(CoderUtil.getByte(in));
            gpsInfo.getRfidList().add(rfid);
            return len + 2;
        }
        rfid.setUnusual(0);
        // IC卡数量
        rfid.setCount(CoderUtil.getInt(in).intValue());
        // After the 4-byte card count, each card takes 20 bytes: a 12-byte GBK number and four
        // 2-byte business fields. A count of 0 leaves the card list as the Rfid object created it.
        if (rfid.getCount() > 0) {
            for (int i = 0; i < rfid.getCount(); i++) {
                RfidCardInfo cardInfo = new RfidCardInfo();
                // IC卡号
                cardInfo.setNumber(CoderUtil.getGBKString(in, 12));
                //业务属性1
                cardInfo.setBusiness1(CoderUtil.getShort(in));
                //业务属性2
                cardInfo.setBusiness2(CoderUtil.getShort(in));
                //业务属性3
                cardInfo.setBusiness3(CoderUtil.getShort(in));
                //业务属性4
                cardInfo.setBusiness4(CoderUtil.getShort(in));
                // Cards are appended to the list the Rfid object supplies, so the count read above
                // decides how many 20-byte records are consumed.
                rfid.getCardInfos().add(cardInfo);
            }
        }
        gpsInfo.getRfidList().add(rfid);
        return len + 2;
    }

    /**
     * A single VIN record on gpsInfo, which a later 0xE6 sub-item replaces. A one-byte payload is
     * kept as unusual.
     */
    private Integer setVin(int id, ByteBuf in, int len) {
        VinData vinData = new VinData();
        vinData.setId(id);
        vinData.setLen(len);
        if (vinData.getLen() == 1) {
            vinData.setUnusual(1);
            vinData.setContent(CoderUtil.getByte(in));
            gpsInfo.setVinData(vinData);
            return vinData.getLen() + 2;
        }
        vinData.setUnusual(0);
        // The first byte is a phase value, and the remaining len - 1 bytes are ASCII; for example,
        // len 18 yields a 17-character string.
        vinData.setHodometerphase(CoderUtil.getByte(in));
        vinData.setVinData(CoderUtil.getASCIIString(in, len - 1));
        gpsInfo.setVinData(vinData);
        return len + 2;
    }

    /**
     * The header holds a flag byte, a 2-byte reserved field and a tyre count, followed by 8 bytes
     * per tyre. Pressure is in tenths (raw 85 gives 8.5), and temperature is (raw - 2731) / 10
     * (raw 3031 gives 30.0). The record replaces any earlier tyre data on gpsInfo.
     */
    private Integer setTyreInfo(int id, ByteBuf in, int len) {
        TyreInfos tyreInfos = new TyreInfos();
        tyreInfos.setId(id);
        tyreInfos.setLen(len);
        if (tyreInfos.getLen() == 1) {
            tyreInfos.setUnusual(1);
            tyreInfos.setContent(CoderUtil.getByte(in));
            gpsInfo.setTyreInfos(tyreInfos);
            return tyreInfos.getLen() + 2;
        }
        tyreInfos.setUnusual(0);
        // 数据标志位
        tyreInfos.setImportant(CoderUtil.getImportant(CoderUtil.getByte(in)));
        // 保留
        tyreInfos.setKeep(CoderUtil.getShort(in));
        // 数量
        tyreInfos.setSum(CoderUtil.getByte(in));
        List<TyreInfo> tyreInfosList = new ArrayList<>();
        for (int i = 0; i < tyreInfos.getSum(); i++) {
            TyreInfo tyreInfo = new TyreInfo();
            // 胎号
            tyreInfo.setNumber(CoderUtil.getByte(in));
            // 异常标志
            tyreInfo.setAlarm(CoderUtil.getByte(in));
            // 胎压
            tyreInfo.setPressure(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
            // 胎温
            tyreInfo.setTemperature(MathExtend.divide(CoderUtil.getShort(in) - 2731, 10d, 1));
            // 电量
            tyreInfo.setElectric(CoderUtil.getByte(in));
            // 保留
            tyreInfo.setKeep(CoderUtil.getByte(in));
            tyreInfosList.add(tyreInfo);
        }
        tyreInfos.setList(tyreInfosList);
        gpsInfo.setTyreInfos(tyreInfos);
        return tyreInfos.getLen() + 2;
    }

    /**
     * Uses the same 4-byte header and 8-byte tyre layout as the sensor version, but stores the
     * result in the extra-item JSON under "tyreInfos" and has no one-byte unusual case. The 0xE3
     * extra-item decoders call it.
     */
    private void setTyreInfo(int id, ByteBuf in, int len, JSONObject attachInfo) {
        TyreInfos tyreInfos = new TyreInfos();
        tyreInfos.setId(id);
        tyreInfos.setLen(len);
        tyreInfos.setUnusual(0);
        // 数据标志位
        tyreInfos.setImportant(CoderUtil.getImportant(CoderUtil.getByte(in)));
        // 保留
        tyreInfos.setKeep(CoderUtil.getShort(in));
        // 数量
        tyreInfos.setSum(CoderUtil.getByte(in));
        List<TyreInfo> tyreInfosList = new ArrayList<>();
        for (int i = 0; i < tyreInfos.getSum(); i++) {
            TyreInfo tyreInfo = new TyreInfo();
            // 胎号
            tyreInfo.setNumber(CoderUtil.getByte(in));
            // 异常标志
            tyreInfo.setAlarm(CoderUtil.getByte(in));
            // 胎压
            tyreInfo.setPressure(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
            // 胎温
            tyreInfo.setTemperature(MathExtend.divide(CoderUtil.getShort(in) - 2731, 10d, 1));
            // 电量
            tyreInfo.setElectric(CoderUtil.getByte(in));
            // 保留
            tyreInfo.setKeep(CoderUtil.getByte(in));
            tyreInfosList.add(tyreInfo);
        }
        tyreInfos.setList(tyreInfosList);
        attachInfo.put("tyreInfos", tyreInfos);
    }

    /**
     * A single trip record on gpsInfo, replaced by each later 0xE5 sub-item. Every phase reads a
     * phase byte, a 4-byte trip number and a 4-byte BCD start time. Only phases 0x02 and 0x04
     * continue with the end-of-trip summary.
     */
    private Integer setHodometer(int id, ByteBuf in, int len) {
        Hodometer hodometer = new Hodometer();
        hodometer.setId(id);
        hodometer.setLen(len);
        if (hodometer.getLen() == 1) {
            hodometer.setUnusual(1);
            hodometer.setContent(CoderUtil.getByte(in));
            gpsInfo.setHodometer(hodometer);
            return hodometer.getLen() + 2;
        }
        hodometer.setUnusual(0);
        // 行程阶段
        int hodometerphase = CoderUtil.getByte(in);
        hodometer.setHodometerphase(hodometerphase);
        //行程端编号（对应行车记录仪上报行程信息标号）
        hodometer.setHodometerNumber(CoderUtil.getInt(in));
        // 行程开始时间
        CoderUtil.getBCDDate(in, 4);
        // The 4-byte BCD start time is read only to move past it; the stored start time is the
        // position time from the fixed header.
        hodometer.setStartTime(gpsInfo.getTime());
        // For any other phase, the summary bytes are left unread in body, which does no harm
        // because body holds only this sub-item.
        if (hodometerphase == 0x02 || hodometerphase == 0x04) {
            // 行程结束时间
            CoderUtil.getBCDDate(in, 4);
            // 行程历时
            hodometer.setHodometerDuration(CoderUtil.get3Bytes(in));
            // 行驶时间
            hodometer.setRunDuration(CoderUtil.get3Bytes(in));
            // 行驶里程
            hodometer.setRunMileage(MathExtend.divide(CoderUtil.getInt(in), 100d, 2));
            // 怠速次数
            hodometer.setIdlingCount(CoderUtil.getShort(in));
            // 怠速时间
            hodometer.setIdlingTime(CoderUtil.get3Bytes(in));
            // 全程油耗
            hodometer.setAllOilMouse(MathExtend.divide(CoderUtil.getInt(in), 100d, 2));
            // 行驶油耗
            hodometer.setRunOilMouse(MathExtend.divide(CoderUtil.getInt(in), 100d, 2));
            // 怠速油耗
            hodometer.setIdlingOilMouse(MathExtend.divide(CoderUtil.getInt(in), 100d, 2));
            // 急加速次数
            hodometer.setSpeedUpCount(CoderUtil.getShort(in));
            // 急减速次数
            hodometer.setSpeedCutCount(CoderUtil.getShort(in));
            // 急转弯次数
            hodometer.setWheelCount(CoderUtil.getShort(in));
            // 猛踩刹车踏板次数
            hodometer.setBrakeCount(CoderUtil.getShort(in));
            // 急踩离合次数
            hodometer.setClutchCount(CoderUtil.getShort(in));
            //预留
            hodometer.setReserve(CoderUtil.getHexString(in, 6));
        }
        gpsInfo.setHodometer(hodometer);
        return len + 2;
    }

    /**
     * Reads a 2-byte stream id and then a value whose width depends on that id. Ids in the first
     * group take 4 bytes divided by 100 (raw 12345 gives 123.45). The second group takes 4 bytes
     * as-is, 0x700 takes 17 ASCII bytes, and any other id takes a single byte. A device stream
     * wider than this table expects shifts every following stream.
     */
    private StreamObd getStreamObd(ByteBuf in) {
        StreamObd streamObd = new StreamObd();
        int streamId = CoderUtil.getShort(in);
        streamObd.setId(streamId);
        switch (streamId) {
            case 0x1F0:
            case 0x290:
            case 0x293:
            case 0x300:
            case 0x303:
            case 0x305:
            case 0x30B:
            case 0x350:
            case 0x373:
            case 0x40D:
            case 0x40F:
            case 0x411:
            case 0x41E:
            case 0x41F:
            case 0x511:
            case 0x512:
            case 0x513:
            case 0x514:
            case 0x515:
            case 0x517:
            case 0x51A:
            case 0x600:
            case 0x601:
            case 0x608:
            case 0x609:
            case 0x610:
            case 0x628:
            case 0x633:
            case 0x636:
            case 0x639:
            case 0x641:
            case 0x642:
            case 0x643:
            case 0x644:
            case 0x645:
                //转换单位
                streamObd.setValue(MathExtend.divide(CoderUtil.getInt(in), 100d, 2));
                break;
            case 0x603:
            case 0x604:
            case 0x605:
            case 0x624:
            case 0x626:
            case 0x627:
            case 0x629:
            case 0x631:
            case 0xF0FF:
                streamObd.setValue(CoderUtil.getInt(in).doubleValue());
                break;
            case 0x700:    // 车辆VIN码
                streamObd.setValue(CoderUtil.getASCIIString(in, 17));
                break;
            // Unlisted stream ids are assumed to carry one byte.
            default:
                streamObd.setValue(CoderUtil.getByte(in).doubleValue());
                break;
        }
        return streamObd;
    }

    /**
     * The LBS header is a version byte, a 4-byte frequency, a pattern byte, a time-count byte, a
     * 3-byte BCD start time, a status byte and a cell count. The pattern is also copied to gpsInfo
     * as the location pattern.
     */
    private Integer setLbsData(int id, ByteBuf in, int len) {
        if (gpsInfo.getLbsData() == null) {
            gpsInfo.setLbsData(new ArrayList<>());
        }
        LbsData lbsData = new LbsData();
        lbsData.setId(id);
        lbsData.setLen(len);
        if (len == 1) {
            lbsData.setUnusual(1);
            lbsData.setContent(CoderUtil.getByte(in));
            gpsInfo.getLbsData().add(lbsData);
            return len + 2;
        }
        lbsData.setVersion(CoderUtil.getByte(in));
        lbsData.setFrequency(CoderUtil.getInt(in));
        lbsData.setPattern(CoderUtil.getByte(in));
        gpsInfo.setLocationPattern(lbsData.getPattern());
        lbsData.setTimeCount(CoderUtil.getByte(in));
        lbsData.setStartTime(CoderUtil.getBcdString(in, 3));
        lbsData.setStatus(CoderUtil.getByte(in));
        int count = CoderUtil.getByte(in);
        lbsData.setCount(count);
        // With a count of 0, the method returns before the record is added to gpsInfo's LBS list,
        // although the location pattern has already been set.
        if (count == 0) {
            return len + 2;
        }
        List<LbsMsg> lbsMsgs = new ArrayList<>();
        // Each cell record is 24 bytes: six 2-byte ids and counters, a 1-byte dBm value, two
        // 2-byte C values, two 1-byte power levels, a 2-byte TCH, and three 1-byte quality fields.
        for (int i = 0; i < count; i++) {
            LbsMsg lbs = new LbsMsg();
            lbs.setMCC(CoderUtil.getShort(in));
            lbs.setMNC(CoderUtil.getShort(in));
            lbs.setLAC(CoderUtil.getShort(in));
            lbs.setCI(CoderUtil.getShort(in));
            lbs.setChannelNum(CoderUtil.getShort(in));
            lbs.setStationNum(CoderUtil.getShort(in));
            lbs.setDbm(CoderUtil.getByte(in));
            lbs.setC1(CoderUtil.getShort(in));
            lbs.setC2(CoderUtil.getShort(in));
            lbs.setPower(CoderUtil.getByte(in));
            lbs.setMinLevel(CoderUtil.getByte(in));
            lbs.setTch(CoderUtil.getShort(in));
            lbs.setTa(CoderUtil.getByte(in));
            lbs.setRxqsub(CoderUtil.getByte(in));
            lbs.setRxqfull(CoderUtil.getByte(in));
            lbsMsgs.add(lbs);
        }
        lbsData.setLbsMsg(lbsMsgs);
        gpsInfo.getLbsData().add(lbsData);
        return len + 2;
    }

    /**
     * Besides building its own record, this sub-item sets the terminal version and battery level
     * directly on gpsInfo. A later 0x09 sub-item overwrites those two values.
     */
    private Integer setWifiData(int id, ByteBuf in, int len) {
        if (gpsInfo.getWifisData() == null) {
            gpsInfo.setWifisData(new ArrayList<>());
        }
        WifisData wifisData = new WifisData();
        wifisData.setId(id);
        wifisData.setLen(len);
        if (len == 1) {
            wifisData.setUnusual(1);
            wifisData.setContent(CoderUtil.getByte(in));
            gpsInfo.getWifisData().add(wifisData);
            return len + 2;
        }
        wifisData.setParamVersion(CoderUtil.getByte(in));
        // The version field is a fixed 8 ASCII bytes, trimmed of padding.
        String terminalVersion = CoderUtil.getASCIIString(in, 8).trim();
        wifisData.setTerminalVersion(terminalVersion);
        gpsInfo.setTerminalVersion(terminalVersion);
        Integer electricity = CoderUtil.getByte(in);
        gpsInfo.setBatteryElectricity(electricity);
        wifisData.setElectricity(electricity);
        wifisData.setCsq(CoderUtil.getByte(in));
        int count = CoderUtil.getByte(in);
        wifisData.setCount(count);
        // With a count of 0, the method returns before the record is added to the Wi-Fi list,
        // though the version, battery and CSQ values have already been set.
        if (count == 0) {
            return len + 2;
        }
        List<WiFiMsg> wiFiMsgs = new ArrayList<>();
        // Each access point takes 7 bytes: a 6-byte BCD MAC string and a 1-byte RSSI.
        for (int i = 0; i < count; i++) {
            WiFiMsg wifi = new WiFiMsg();
            wifi.setMac(CoderUtil.getBcdString(in, 6));
            wifi.setRssi(CoderUtil.getByte(in));
            wiFiMsgs.add(wifi);
        }
        wifisData.setWiFiMsg(wiFiMsgs);
        gpsInfo.getWifisData().add(wifisData);
        return len + 2;
    }

    /**
     * A single record on gpsInfo that each 0x53 sub-item replaces. Mileage is a 4-byte value in
     * tenths kept to three decimals (raw 123456 gives 12345.6), and speed is a 4-byte value stored
     * as-is.
     */
    private Integer setMileageSensorData(int id, ByteBuf in, int len) {
        if (gpsInfo.getMileageSensor() == null) {
            gpsInfo.setMileageSensor(new MileageSeneor());
        }
        MileageSeneor mileageSeneor = new MileageSeneor();
        mileageSeneor.setId(id);
        mileageSeneor.setLen(len);
        if (len == 1) {
            mileageSeneor.setUnusual(1);
            mileageSeneor.setContent(CoderUtil.getByte(in));
            gpsInfo.setMileageSensor(mileageSeneor);
            return len + 2;
        }
        mileageSeneor.setUnusual(0);
        mileageSeneor.setMileage(MathExtend.divide(CoderUtil.getInt(in), 10d, 3));
        mileageSeneor.setSpeed((double) CoderUtil.getInt(in));
        gpsInfo.setMileageSensor(mileageSeneor);
        return len + 2;
    }

    /**
     * The fixed fields are a 2-byte method, a 2-byte position, a 4-byte time, a 2-byte wave value
     * and a 2-byte check value. The method chooses their scale below.
     */
    private Integer setWorkHourSettingParam(int id, ByteBuf in, int len) {
        if (gpsInfo.getWorkHourSensor() == null) {
            gpsInfo.setWorkHourSensor(new ArrayList<>());
        }
        WorkHourSensor wh = new WorkHourSensor();
        wh.setId(id);
        wh.setLen(len);
        if (len == 1) {
            wh.setUnusual(1);
            wh.setContent(CoderUtil.getByte(in));
            gpsInfo.getWorkHourSensor().add(wh);
            return len + 2;
        }
        wh.setUnusual(0);
        //工时检验方式
        int workInspectionMethod = CoderUtil.getShort(in);
        wh.setWorkInspectionMethod(workInspectionMethod);
        //工作状态的物理位置
        wh.setWorkingPosition(CoderUtil.getShort(in));
        //连续缺失状态时间
        wh.setContinueTime(CoderUtil.getInt(in));
        //电子围栏模式下，电平切换时的波动值
        int waveValue = CoderUtil.getShort(in);
        //预计小时数或累计空满载状态时长
        int checkData = CoderUtil.getShort(in);
        // Method 0 scales by 10, and methods 1 and 2 scale by 100; for example, checkData 1234
        // becomes 123.4 under method 0 and 12.34 under method 1. Other methods keep checkData raw
        // and leave waveValue unset.
        switch (workInspectionMethod) {
            case 0: //进入有效时长（秒）或者超速持续时长（秒）
                wh.setCheckData(MathExtend.divide(checkData, 10d, 2));
                wh.setWaveValue(MathExtend.divide(waveValue, 10d, 2));
                break;
            case 1: //预计小时数
            case 2: //累计空满载状态时长（小时）
                wh.setCheckData(MathExtend.divide(checkData, 100d, 2));
                wh.setWaveValue(MathExtend.divide(waveValue, 100d, 2));
                break;
            default:
                wh.setCheckData((double) checkData);
                break;
        }
        gpsInfo.getWorkHourSensor().add(wh);
        return len + 2;
    }

    /**
     * The header is a flag byte, an IO count, an abnormal flag and a status-word count. It is
     * followed by that many 4-byte status words and, when the abnormal flag is exactly 1, the same
     * number of 4-byte abnormal words.
     */
    private Integer setCirIoCheck(int id, ByteBuf in, int len) {
        if (gpsInfo.getCirIoCheckData() == null) {
            gpsInfo.setCirIoCheckData(new ArrayList<>());
        }
        CirIoCheckSensor ioSignal = new CirIoCheckSensor();
        ioSignal.setId(id);
        ioSignal.setLen(len);
        if (len == 1) {
            ioSignal.setUnusual(1);
            ioSignal.setContent(CoderUtil.getByte(in));
            gpsInfo.getCirIoCheckData().add(ioSignal);
            return len + 2;
        }
        ioSignal.setUnusual(0);
        int importantInt = CoderUtil.getByte(in);
        // The valid flag is bit 7 of the first byte, as extracted by
        // ConverUtil.binaryIntegerWithOne.
        Integer important = ConverUtil.binaryIntegerWithOne(importantInt, 7);
        ioSignal.setImportant(important);

        int ioCount = CoderUtil.getByte(in);
        ioSignal.setIoCount(ioCount);

        //内外电异常标志
        int abnormal = CoderUtil.getByte(in);
        ioSignal.setAbnormal(abnormal);
        int ioBitCount = CoderUtil.getByte(in);
        ioSignal.setIoBitCount(ioBitCount);
        List<CirIoCheckSensorStatus> statusList = new ArrayList<>();
        for (int i = 0; i < ioBitCount; i++) {
            CirIoCheckSensorStatus ioStatus = new CirIoCheckSensorStatus();
            ioStatus.setIoStatus(CoderUtil.getInt(in));
            statusList.add(ioStatus);
        }
        ioSignal.setStatusList(statusList);

        // The abnormal words reuse ioBitCount as their count, so a device sending an abnormal flag
        // of 1 must send both blocks with equal lengths.
        if (abnormal == 1) {
            List<CirIoCheckSensorAbnormal> abnormalList = new ArrayList<>();
            for (int i = 0; i < ioBitCount; i++) {
                CirIoCheckSensorAbnormal ioAbnormal = new CirIoCheckSensorAbnormal();
                ioAbnormal.setIoAbnormal(CoderUtil.getInt(in));
                abnormalList.add(ioAbnormal);
            }
            ioSignal.setAbnormalList(abnormalList);
        }
        gpsInfo.getCirIoCheckData().add(ioSignal);
        return len + 2;
    }

    /**
     * Four signal bytes are read in order; any extra payload bytes stay unread in body.
     */
    private Integer setIOSignalData(int id, ByteBuf in, int len) {
        if (gpsInfo.getIoSignalData() == null) {
            gpsInfo.setIoSignalData(new ArrayList<>());
        }
        IoSignalData ioSignalData = new IoSignalData();
        ioSignalData.setId(id);
        ioSignalData.setLen(len);
        if (len == 1) {
            ioSignalData.setUnusual(1);
            ioSignalData.setContent(CoderUtil.getByte(in));
            gpsInfo.getIoSignalData().add(ioSignalData);
            return len + 2;
        }
        ioSignalData.setUnusual(0);
        ioSignalData.setSignal0(CoderUtil.getByte(in));
        ioSignalData.setSignal1(CoderUtil.getByte(in));
        ioSignalData.setSignal2(CoderUtil.getByte(in));
        ioSignalData.setSignal3(CoderUtil.getByte(in));
        gpsInfo.getIoSignalData().add(ioSignalData);
        return len + 2;
    }

    /**
     * Stores a lane-departure alarm (sensor 100) on gpsInfo, replacing any earlier one. The shared
     * layout is read by getWarningInfo.
     */
    private Integer setDriveWarningData(ByteBuf in, int len) {
        gpsInfo.setDriveWarning(getWarningInfo(in));
        return len + 2;
    }

    /**
     * Reads a 4-byte warning id followed by eight 1-byte fields (status, type, level,
     * front-vehicle speed and distance, deviation type, road marking and its value). The trailing
     * location and alarm-sign block is then handled by setWarningLocationInfo, whose width depends
     * on protocolType.
     */
    private WarningInfo getWarningInfo(ByteBuf in) {
        WarningInfo info = new WarningInfo();
        info.setSensorId(100);
        Long warnId = CoderUtil.getInt(in);
        info.setWarnId(warnId);
        info.setStatus(CoderUtil.getByte(in));
        info.setType(CoderUtil.getByte(in));
        info.setLevel(CoderUtil.getByte(in));
        info.setFrontVehicleSpeed((double) CoderUtil.getByte(in));
        info.setFrontVehicleDistance((double) CoderUtil.getByte(in));
        info.setDeviationType(CoderUtil.getByte(in));
        info.setRoadMarkings(CoderUtil.getByte(in));
        info.setRoadMarkingsData(CoderUtil.getByte(in));
        setWarningLocationInfo(info, in);
        return info;
    }

    /**
     * Stores a fatigue alarm (sensor 101) on gpsInfo, replacing any earlier one.
     */
    private Integer setUnusualDriveWarningData(ByteBuf in, int len) {
        gpsInfo.setUnusualDriveWarning(getUnusualDriveWarning(in));
        return len + 2;
    }

    /**
     * Reads a 4-byte warning id and four 1-byte fields, skips a 4-byte reserved value, then reads
     * the location and alarm-sign block.
     */
    private WarningInfo getUnusualDriveWarning(ByteBuf in) {
        WarningInfo info = new WarningInfo();
        info.setSensorId(101);
        info.setWarnId(CoderUtil.getInt(in));
        info.setStatus(CoderUtil.getByte(in));
        info.setType(CoderUtil.getByte(in));
        info.setLevel(CoderUtil.getByte(in));
        info.setFatigueLevel(CoderUtil.getByte(in));
        CoderUtil.getInt(in);
        setWarningLocationInfo(info, in);
        return info;
    }

    /**
     * Shares its shape with the temperature sensor, but here the temperature is a plain 2-byte
     * value in tenths without an offset (raw 253 gives 25.3). The high/low code is 1 when the high
     * flag equals 1, otherwise 2 when the low flag equals 1, otherwise 0.
     */
    private Integer setTemphumiditySensorData(int id, ByteBuf in, int len) {
        if (gpsInfo.getTemphumiditySensor() == null) {
            gpsInfo.setTemphumiditySensor(new ArrayList<>());
        }
        TemphumiditySensor temphumiditySensor = new TemphumiditySensor();
        temphumiditySensor.setId(id);
        temphumiditySensor.setLen(len);
        if (len == 1) {
            temphumiditySensor.setUnusual(1);
            temphumiditySensor.setContent(CoderUtil.getByte(in));
            gpsInfo.getTemphumiditySensor().add(temphumiditySensor);
            return len + 2;
        }
        temphumiditySensor.setUnusual(0);
        // Only bit 7 of the flag byte is kept, masked to 0 or 1. The next byte is reserved and
        // discarded.
        temphumiditySensor.setImportent((CoderUtil.getByte(in) >> 7) & 1);
        CoderUtil.getByte(in);
        temphumiditySensor.setTemperature(MathExtend.divide(CoderUtil.getShort(in).doubleValue(), 10d, 1));
        temphumiditySensor.setOutTime(CoderUtil.getInt(in));
        int high = CoderUtil.getShort(in);
        int low = CoderUtil.getShort(in);
        int highLow = high == 1 ? 1 : (low == 1 ? 2 : 0);
        temphumiditySensor.setHighLow(highLow);
        gpsInfo.getTemphumiditySensor().add(temphumiditySensor);
        return len + 2;
    }

    /**
     * The temperature keeps its raw scale minus 2731 and is not divided, so raw 2981 is stored as
     * 250. The high/low code follows the same 1/2/0 rule as the humidity sensor.
     */
    private Integer setTemperatureSensorData(int id, ByteBuf in, int len) {
        if (gpsInfo.getTemperatureSensor() == null) {
            gpsInfo.setTemperatureSensor(new ArrayList<>());
        }
        TemperaureSensor temperaureSensor = new TemperaureSensor();
        temperaureSensor.setId(id);
        temperaureSensor.setLen(len);
        if (len == 1) {
            temperaureSensor.setUnusual(1);
            temperaureSensor.setContent(CoderUtil.getByte(in));
            gpsInfo.getTemperatureSensor().add(temperaureSensor);
            return len + 2;
        }
        temperaureSensor.setUnusual(0);
        // The flag byte is shifted right by 7 to keep its top bit. The following byte is reserved.
        temperaureSensor.setImportent(CoderUtil.getByte(in) >> 7);
        CoderUtil.getByte(in);
        temperaureSensor.setTemperature(CoderUtil.getShort(in) - 2731);
        temperaureSensor.setOutTime(CoderUtil.getInt(in));
        int high = CoderUtil.getShort(in);
        int low = CoderUtil.getShort(in);
        int highLow = high == 1 ? 1 : (low == 1 ? 2 : 0);
        temperaureSensor.setHighLow(highLow);
        gpsInfo.getTemperatureSensor().add(temperaureSensor);
        return len + 2;
    }

    /**
     * Reads 26 bytes after the one-byte check: a 2-byte flag word (bit 15 kept as valid), unit and
     * status bytes, and eleven 2-byte fields including three reserved values. The unit chooses how
     * the two weights are scaled; the AD values are stored unscaled.
     */
    private Integer setLoadInfo(int id, ByteBuf in, int len) {
        if (gpsInfo.getLoadInfos() == null) {
            gpsInfo.setLoadInfos(new ArrayList<>());
        }
        LoadInfo loadInfo = new LoadInfo();
        loadInfo.setId(id);
        loadInfo.setLen(len);
        if (len == 1) {
            loadInfo.setUnusual(1);
            loadInfo.setContent(CoderUtil.getByte(in));
            gpsInfo.getLoadInfos().add(loadInfo);
            return len + 2;
        }
        loadInfo.setUnusual(0);
        Integer importent = CoderUtil.getShort(in);
        loadInfo.setImportant(ConverUtil.binaryIntegerWithOne(importent, 15));
        loadInfo.setUnit(CoderUtil.getByte(in));
        loadInfo.setStatus(CoderUtil.getByte(in));
        loadInfo.setReservedItem1(CoderUtil.getShort(in));
        loadInfo.setCountNum(CoderUtil.getShort(in));
        loadInfo.setReservedItem2(CoderUtil.getShort(in));
        int loadWeight = CoderUtil.getShort(in);
        int weight = CoderUtil.getShort(in);
        Integer weightAd = CoderUtil.getShort(in);
        loadInfo.setReservedItem3(CoderUtil.getShort(in));
        Integer originalAd = CoderUtil.getShort(in);
        loadInfo.setReservedItem4(CoderUtil.getShort(in));
        Integer floatAd = CoderUtil.getShort(in);
        // Unit 0 divides by 10, unit 2 multiplies by 10, unit 3 multiplies by 100, and any other
        // unit keeps the raw value. For example, weight 35 gives 3.5, 350.0, 3500.0 and 35.0
        // respectively.
        switch (loadInfo.getUnit()) {
            case 0:
                loadInfo.setLoadWeight(MathExtend.divide(loadWeight, 10d, 1));
                loadInfo.setWeight(MathExtend.divide(weight, 10d, 1));
                break;
            case 2:
                loadInfo.setLoadWeight(loadWeight * 10d);
                loadInfo.setWeight(weight * 10d);
                break;
            case 3:
                loadInfo.setLoadWeight(loadWeight * 100d);
                loadInfo.setWeight(weight * 100d);
                break;
            default:
                loadInfo.setLoadWeight(loadWeight * 1d);
                loadInfo.setWeight(weight * 1d);
                break;
        }
        loadInfo.setWeightAd(weightAd * 1d);
        loadInfo.setOriginalAd(originalAd * 1d);
        loadInfo.setFloatAd(floatAd * 1d);
        gpsInfo.getLoadInfos().add(loadInfo);
        return len + 2;
    }

    /**
     * allExpend is preset to 0.0 so that one-byte unusual entries still carry a number.
     */
    private Integer setOilExpend(int id, ByteBuf in, int len) {
        if (gpsInfo.getOilExpend() == null) {
            gpsInfo.setOilExpend(new ArrayList<>());
        }
        OilExpend oilExpend = new OilExpend();
        oilExpend.setId(id);
        oilExpend.setAllExpend(0.0d);
        oilExpend.setLen(len);
        if (len == 1) {
            oilExpend.setUnusual(1);
            oilExpend.setContent(CoderUtil.getByte(in));
            gpsInfo.getOilExpend().add(oilExpend);
            return len + 2;
        }
        oilExpend.setUnusual(0);
        oilExpend.setAllExpend(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 100d, 2));
        // The four 4-byte fields are total consumption in hundredths, temperature as (raw - 2731)
        // / 10, instant consumption in hundredths, and a time delta in tenths; for example,
        // temperature raw 2981 gives 25.0.
        oilExpend.setOilTem(MathExtend.divide(CoderUtil.getInt(in) - 2731L, 10d, 2));
        oilExpend.setMomentExpend(MathExtend.divide(CoderUtil.getInt(in), 100d, 2));
        oilExpend.setDeltaTime(MathExtend.divide(CoderUtil.getInt(in), 10d, 2));
        gpsInfo.getOilExpend().add(oilExpend);
        return len + 2;
    }

    /**
     * A single record on gpsInfo that each 0x4F sub-item replaces. The flag byte supplies three
     * separate bits (1, 2 and 7), and the three 2-byte readings are in tenths (raw 125 gives
     * 12.5).
     */
    private Integer setElectricityCheck(int id, ByteBuf in, int len) {
        ElectricityCheck electricityCheck = new ElectricityCheck();
        electricityCheck.setId(id);
        electricityCheck.setLen(len);
        if (len == 1) {
            electricityCheck.setUnusual(1);
            electricityCheck.setContent(CoderUtil.getByte(in));
            gpsInfo.setElectricityCheck(electricityCheck);
            return len + 2;
        }
        int dataIdentifying = CoderUtil.getByte(in);
        //数据类型
        Integer type = ConverUtil.binaryIntegerWithOne(dataIdentifying, 1);
        //是否制冷
        Integer refrigeration = ConverUtil.binaryIntegerWithOne(dataIdentifying, 2);
        //标识有效
        Integer important = ConverUtil.binaryIntegerWithOne(dataIdentifying, 7);

        electricityCheck.setType(type);
        electricityCheck.setRefrigeration(refrigeration);
        electricityCheck.setImportant(important);

        electricityCheck.setAlarmSign(CoderUtil.getByte(in));
        //设备电量
        Integer deviceElectricity = CoderUtil.getShort(in);
        //司机日间驾驶电量
        Integer drivingElectricity = CoderUtil.getShort(in);
        //冷库电量
        Integer coldStorageElectricity = CoderUtil.getShort(in);

        electricityCheck.setDeviceElectricity(MathExtend.divide(deviceElectricity, 10d, 1));
        electricityCheck.setDrivingElectricity(MathExtend.divide(drivingElectricity, 10d, 1));
        electricityCheck.setColdStorageElectricity(MathExtend.divide(coldStorageElectricity, 10d, 1));

        electricityCheck.setCommunicationType(CoderUtil.getByte(in));
        electricityCheck.setOperator(CoderUtil.getByte(in));
        electricityCheck.setKeep(CoderUtil.getShort(in));

        gpsInfo.setElectricityCheck(electricityCheck);
        // The communication type overrides the GPS signal type the constructor set, so the final
        // signal type depends on whether a 0x4F sub-item was present.
        Integer singleType = SignalStrengthUtil.getSignalType(electricityCheck.getCommunicationType());
        gpsInfo.setSignalType(singleType);
        return len + 2;
    }

    /**
     * A single record on gpsInfo that each 0x50 sub-item replaces. Location precision is divided
     * by 1000 (raw 2500 gives 2.5), and the voltage, alarm and stop values are in tenths.
     */
    private Integer setTerminalcheck(int id, ByteBuf in, int len) {
        Terminalcheck terminalcheck = new Terminalcheck();
        terminalcheck.setId(id);
        terminalcheck.setLen(len);
        if (len == 1) {
            terminalcheck.setUnusual(1);
            terminalcheck.setContent(CoderUtil.getByte(in));
            gpsInfo.setTerminalcheck(terminalcheck);
            return len + 2;
        }
        terminalcheck.setAlarmSign(CoderUtil.getShort(in));
        terminalcheck.setAirPressure(CoderUtil.getInt(in));
        terminalcheck.setVoltageValid(CoderUtil.getByte(in));
        terminalcheck.setAccValid(CoderUtil.getByte(in));
        terminalcheck.setState(CoderUtil.getShort(in));
        terminalcheck.setLocationPrecision(MathExtend.divide(CoderUtil.getShort(in), 1000d, 1));
        terminalcheck.setVh(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
        terminalcheck.setVl(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
        //告警值
        terminalcheck.setStartValue(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
        //停机值
        terminalcheck.setStopValue(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
        //脉冲模式
        terminalcheck.setPulMilMode(CoderUtil.getByte(in));
        //保留
        terminalcheck.setKeep(CoderUtil.getBytes(in, 3));
        terminalcheck.setFirmwareVersion(CoderUtil.getShort(in));
        gpsInfo.setTerminalcheck(terminalcheck);
        return len + 2;
    }

    /**
     * Follows the oil-mass layout field for field, but here both temperatures are stored as raw
     * minus 2731 without dividing by 10.
     */
    private Integer setLiquidMass(int id, ByteBuf in, int len) {
        if (gpsInfo.getLiquidMass() == null) {
            gpsInfo.setLiquidMass(new ArrayList<>());
        }
        LiquidMass oilInfo = new LiquidMass();
        oilInfo.setId(id);
        oilInfo.setLen(len);
        if (len == 1) {
            oilInfo.setUnusual(1);
            oilInfo.setContent(CoderUtil.getByte(in));
            gpsInfo.getLiquidMass().add(oilInfo);
            return len + 2;
        }
        oilInfo.setUnusual(0);
        Integer important = CoderUtil.getByte(in);
        //有效标志
        oilInfo.setImportant(ConverUtil.binaryIntegerWithOne(important, 7));
        //传感器AD高度
        oilInfo.setAdHeight(CoderUtil.get3Bytes(in));
        //油箱温度
        oilInfo.setOilTem(CoderUtil.getInt(in) - 2731L);
        //环境温度
        oilInfo.setEnvTem(CoderUtil.getInt(in) - 2731L);
        //加注量
        oilInfo.setAdd(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        //漏耗量
        oilInfo.setDel(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        //油量
        double capacity = MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1);
        // Capacities above 10000 after scaling are stored as 0.
        oilInfo.setCapacity(capacity > 10000d ? 0d : capacity);
        //油量百分比
        long percentage = CoderUtil.getInt(in);
        // The percentage is sign-magnitude: bit 31 is the sign and the low 31 bits hold tenths.
        // For example, 0x800001F4 gives magnitude 500, then 50.0, then -50.0.
        int bit31 = ConverUtil.binaryLongWithOne(percentage, 31);
        percentage = percentage & 0x7FFFFFFF;
        oilInfo.setPercentage(MathExtend.divide(percentage, 10d, 1));
        if (bit31 > 0) {
            oilInfo.setPercentage(-oilInfo.getPercentage());
        }

        //油箱高度
        oilInfo.setHeight(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        gpsInfo.getLiquidMass().add(oilInfo);
        return len + 2;
    }

    /**
     * The layout is a flag byte (bit 7 kept), a 3-byte AD height, then seven 4-byte fields.
     * Temperatures are (raw - 2731) / 10, amounts are in tenths, and the percentage is
     * sign-magnitude as in setLiquidMass.
     */
    private Integer setOilMass(int id, ByteBuf in, int len) {
        if (gpsInfo.getOilMass() == null) {
            gpsInfo.setOilMass(new ArrayList<>());
        }
        OilMass oilMass = new OilMass();
        oilMass.setId(id);
        oilMass.setLen(len);
        if (len == 1) {
            oilMass.setUnusual(1);
            oilMass.setContent(CoderUtil.getByte(in));
            gpsInfo.getOilMass().add(oilMass);
            return len + 2;
        }
        oilMass.setUnusual(0);
        Integer important = CoderUtil.getByte(in);
        //有效标志
        oilMass.setImportant(ConverUtil.binaryIntegerWithOne(important, 7));
        //传感器AD高度
        oilMass.setADHeight(CoderUtil.get3Bytes(in));
        //油箱温度
        long oilTem = CoderUtil.getInt(in) - 2731L;
        // Temperature raw 2981 becomes 298.1 - 273.1 = 25.0 after the subtraction and division.
        oilMass.setOilTem(MathExtend.divide(oilTem, 10d, 1));
        //环境温度
        long envTem = CoderUtil.getInt(in) - 2731L;
        oilMass.setEnvTem(MathExtend.divide(envTem, 10d, 1));
        //加注量
        oilMass.setAdd(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        //漏耗量
        oilMass.setDel(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        //油量
        oilMass.setOilMass(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        //油量百分比
        long percentage = CoderUtil.getInt(in);
        int bit31 = ConverUtil.binaryLongWithOne(percentage, 31);
        percentage = percentage & 0x7FFFFFFF;

        oilMass.setPercentage(MathExtend.divide(percentage, 10d, 1));
        if (bit31 > 0) {
            oilMass.setPercentage(-oilMass.getPercentage());
        }
        //油箱高度
        oilMass.setOilHeight(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        gpsInfo.getOilMass().add(oilMass);
        return len + 2;
    }

    /**
     * The layout is a flag byte (top bit kept), a reserved byte, a 2-byte state, then five 4-byte
     * fields. Winch time is in tenths.
     */
    private Integer setPositiveNegative(int id, ByteBuf in, int len) {
        if (gpsInfo.getPositiveNegative() == null) {
            gpsInfo.setPositiveNegative(new ArrayList<>());
        }
        PositiveNegative positiveNegative = new PositiveNegative();
        positiveNegative.setId(id);
        positiveNegative.setLen(len);
        if (len == 1) {
            positiveNegative.setUnusual(1);
            positiveNegative.setContent(CoderUtil.getByte(in));
            gpsInfo.getPositiveNegative().add(positiveNegative);
            return len + 2;
        }
        positiveNegative.setUnusual(0);
        positiveNegative.setImportent(CoderUtil.getByte(in) >> 7);
        CoderUtil.getByte(in);
        Integer spinState = CoderUtil.getShort(in);
        Long spinDirection = CoderUtil.getInt(in);
        // A direction of 0 forces the state to 1 whatever the device sent, matching the
        // straight-ahead case that exliveRotate builds.
        if (spinDirection == 0) {
            spinState = 1;
        }
        positiveNegative.setSpinState(spinState);
        positiveNegative.setSpinDirection(spinDirection);
        positiveNegative.setSpinSpeed(CoderUtil.getInt(in));
        positiveNegative.setWinchTime(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        positiveNegative.setWinchCounter(CoderUtil.getInt(in));
        positiveNegative.setWinchRotateTime(CoderUtil.getInt(in));
        gpsInfo.getPositiveNegative().add(positiveNegative);
        return len + 2;
    }

    /**
     * Reads fixed-width SIM data: traffic values in tenths, a 4-byte state, ASCII ICCID (20), IMSI
     * (15) and IMEI (15), coefficients in hundredths and thresholds in tenths.
     */
    private Integer setSimCradInfo(int id, ByteBuf in, int len) {
        List<SimCrad> list = new ArrayList<>();
        if (gpsInfo.getSimCrad() == null) {
            gpsInfo.setSimCrad(new ArrayList<>());
        }
        SimCrad simCrad = new SimCrad();
        simCrad.setId(id);
        simCrad.setLen(len);
        if (len == 1) {
            simCrad.setUnusual(1);
            simCrad.setContent(CoderUtil.getByte(in));
            gpsInfo.getSimCrad().add(simCrad);
            return len + 2;
        }
        //日实测流量(M)
        simCrad.setDayRealValue(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        simCrad.setMonthRealValue(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        simCrad.setTrafficState(CoderUtil.getInt(in));
        simCrad.setIccid(CoderUtil.getASCIIString(in, 20));
        simCrad.setImsi(CoderUtil.getASCIIString(in, 15));
        simCrad.setImei(CoderUtil.getASCIIString(in, 15));
        simCrad.setCorrectionCoefficient(MathExtend.divide(CoderUtil.getShort(in).doubleValue(), 100d, 2));
        simCrad.setForewarningCoefficient(MathExtend.divide(CoderUtil.getShort(in).doubleValue(), 100d, 2));
        simCrad.setMonthThresholdValue(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        simCrad.setDayThresholdValue(MathExtend.divide(CoderUtil.getInt(in).doubleValue(), 10d, 1));
        simCrad.setHourThresholdValue(MathExtend.divide(CoderUtil.getShort(in).doubleValue(), 10d, 1));
        list.add(simCrad);
        // The stored list is replaced by a one-element list holding this record, while a one-byte
        // payload is appended to whatever list is already there.
        gpsInfo.setSimCrad(list);

        return len + 2;
    }

    /**
     * Serves SI_CHUAN_2013 and SI_CHUAN_2019. Returning false for an unmatched id, or for 0x72 and
     * 0x73 outside SI_CHUAN_2019, happens before any byte is read, so the later generic decoders
     * see the item from its start.
     */
    private boolean getSiChuanGpsAttachInfoValue(JSONObject json, int id, ByteBuf in) {
        switch (id) {
            case 0x32:    // 道路限速信息
                json.put("limitSpeed", CoderUtil.getInt(in));
                break;
            case 0x33:    // 道路标志纠偏信息
                json.put("roadType", CoderUtil.getByte(in));
                json.put("roadLimitSpeed", CoderUtil.getByte(in));
                break;
            case 0x64:    // 附加信息自定义100_车道偏离报警_2019版
                WarningInfo info = new WarningInfo();
                info.setSensorId(100);
                info.setWarnId(CoderUtil.getInt(in));
                info.setStatus(CoderUtil.getByte(in));
                info.setType(CoderUtil.getByte(in));
                info.setLevel(CoderUtil.getByte(in));
                info.setFrontVehicleSpeed((double) CoderUtil.getByte(in));
                info.setFrontVehicleDistance((double) CoderUtil.getByte(in));
                info.setDeviationType(CoderUtil.getByte(in));
                info.setRoadMarkings(CoderUtil.getByte(in));
                info.setRoadMarkingsData(CoderUtil.getByte(in));
                setWarningLocationInfo(info, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", info);
                break;
            case 0x65: // 附加信息自定义101_疲劳驾驶报警_2019版
                WarningInfo warningInfo = new WarningInfo();
                warningInfo.setSensorId(101);
                warningInfo.setWarnId(CoderUtil.getInt(in));
                warningInfo.setStatus(CoderUtil.getByte(in));
                warningInfo.setType(CoderUtil.getByte(in));
                warningInfo.setLevel(CoderUtil.getByte(in));
                warningInfo.setFatigueLevel(CoderUtil.getByte(in));
                warningInfo.setKeep(CoderUtil.getInt(in).intValue());
                setWarningLocationInfo(warningInfo, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", warningInfo);
                break;
            case 0x66: // 自定义102_轮胎胎压报警
                gpsInfo.setSafety(1);
                // For ZHE_JIANG_2013, 0x66 is a short alarm with id, status and type before the
                // location block; other protocols use the tyre-list layout of getTyreWarnInfo. The
                // safety flag is set before either branch.
                if (protocolType == JttProtocolTypeEnum.ZHE_JIANG_2013) {
                    WarningInfo tyreWarn = new WarningInfo();
                    tyreWarn.setSensorId(102);
                    tyreWarn.setWarnId(CoderUtil.getInt(in));
                    tyreWarn.setStatus(CoderUtil.getByte(in));
                    tyreWarn.setType(CoderUtil.getByte(in));
                    setWarningLocationInfo(tyreWarn, in);
                    json.put("warningInfo", tyreWarn);
                } else {
                    json.put("warningInfo", getTyreWarnInfo(in));
                }
                break;
            case 0x67:    // 自定义103_紧急报警_2019版
                WarningInfo disEmergency = new WarningInfo();
                disEmergency.setSensorId(103);
                disEmergency.setWarnId(CoderUtil.getInt(in));
                disEmergency.setStatus(CoderUtil.getByte(in));
                disEmergency.setType(CoderUtil.getByte(in));
                setWarningLocationInfo(disEmergency, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", disEmergency);
                break;
            case 0x70:    // 自定义112 车距过近报警
                WarningInfo distanceWarn = new WarningInfo();
                distanceWarn.setSensorId(112);
                distanceWarn.setWarnId(CoderUtil.getInt(in));
                distanceWarn.setStatus(CoderUtil.getByte(in));
                distanceWarn.setType(CoderUtil.getByte(in));
                distanceWarn.setAlarmTime(CoderUtil.getShort(in));
                distanceWarn.setAlarmValue1(CoderUtil.getShort(in));
                distanceWarn.setAlarmValue2(CoderUtil.getShort(in));
                setWarningLocationInfo(distanceWarn, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", distanceWarn);
                break;
            case 0x71:    // 自定义113 道路标志识别报警
                WarningInfo overSpeed = new WarningInfo();
                overSpeed.setSensorId(113);
                overSpeed.setWarnId(CoderUtil.getInt(in));
                overSpeed.setStatus(CoderUtil.getByte(in));
                overSpeed.setType(CoderUtil.getByte(in));
                overSpeed.setOverSpeedType(CoderUtil.getByte(in));
                overSpeed.setOverSpeedValue(CoderUtil.getByte(in));
                overSpeed.setReserveValue(CoderUtil.getByte(in));
                setWarningLocationInfo(overSpeed, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", overSpeed);
                break;
            case 0x72:    // 自定义114 重量异常报警
                // Weight and height alarms are decoded only for SI_CHUAN_2019. Both read two
                // 2-byte values before the location block and skip 8 trailing bytes after it.
                if (protocolType != JttProtocolTypeEnum.SI_CHUAN_2019) {
                    return false;
                }
                WarningInfo overLoadWarning = new WarningInfo();
                overLoadWarning.setSensorId(114);
                overLoadWarning.setWarnId(CoderUtil.getInt(in));
                overLoadWarning.setStatus(CoderUtil.getByte(in));
                overLoadWarning.setType(CoderUtil.getByte(in));
                overLoadWarning.setActualLoad(CoderUtil.getShort(in));
                overLoadWarning.setLimitedLoad(CoderUtil.getShort(in));
                setWarningLocationInfo(overLoadWarning, in);
                CoderUtil.getBytes(in, 8);
                gpsInfo.setSafety(1);
                json.put("warningInfo", overLoadWarning);
                break;
            case 0x73: // 自定义115 车辆高度超限报警
                if (protocolType != JttProtocolTypeEnum.SI_CHUAN_2019) {
                    return false;
                }
                WarningInfo highOverLoadWarning = new WarningInfo();
                highOverLoadWarning.setSensorId(115);
                highOverLoadWarning.setWarnId(CoderUtil.getInt(in));
                highOverLoadWarning.setStatus(CoderUtil.getByte(in));
                highOverLoadWarning.setType(CoderUtil.getByte(in));
                highOverLoadWarning.setVehicleHeight(CoderUtil.getShort(in));
                highOverLoadWarning.setRoadHeight(CoderUtil.getShort(in));
                setWarningLocationInfo(highOverLoadWarning, in);
                CoderUtil.getBytes(in, 8);
                gpsInfo.setSafety(1);
                json.put("warningInfo", highOverLoadWarning);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Applies when the stored protocol type counts as a 2013 safety version and the
     * protocol-specific decoder did not claim the id. Ids 0x64 to 0x71 build WarningInfo objects
     * with sensor ids 100 to 113 and set the safety flag. Unmatched ids return false without
     * reading.
     */
    private boolean getOtherAdasAttachInfoValue(JSONObject json, int id, ByteBuf in) {
        switch (id) {
            case 0x64:    //自定义100 车道偏离报警
                WarningInfo info = new WarningInfo();
                info.setSensorId(100);
                info.setWarnId(CoderUtil.getInt(in));
                info.setStatus(CoderUtil.getByte(in));
                info.setType(CoderUtil.getByte(in));
                info.setLevel(CoderUtil.getByte(in));
                info.setFrontVehicleSpeed((double) CoderUtil.getByte(in));
                info.setFrontVehicleDistance((double) CoderUtil.getByte(in));
                info.setDeviationType(CoderUtil.getByte(in));
                info.setRoadMarkings(CoderUtil.getByte(in));
                info.setRoadMarkingsData(CoderUtil.getByte(in));
                setWarningLocationInfo(info, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", info);
                break;
            case 0x65:    // 自定义101 疲劳驾驶报警
                WarningInfo warningInfo = new WarningInfo();
                warningInfo.setSensorId(101);
                warningInfo.setWarnId(CoderUtil.getInt(in));
                warningInfo.setStatus(CoderUtil.getByte(in));
                warningInfo.setType(CoderUtil.getByte(in));
                warningInfo.setLevel(CoderUtil.getByte(in));
                warningInfo.setFatigueLevel(CoderUtil.getByte(in));
                warningInfo.setKeep(CoderUtil.getInt(in).intValue());
                setWarningLocationInfo(warningInfo, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", warningInfo);
                break;
            case 0x66: // 自定义102 轮胎胎压报警
                gpsInfo.setSafety(1);
                if (protocolType == JttProtocolTypeEnum.ZHE_JIANG_2013) {
                    WarningInfo tyreWarn = new WarningInfo();
                    tyreWarn.setSensorId(102);
                    tyreWarn.setWarnId(CoderUtil.getInt(in));
                    tyreWarn.setStatus(CoderUtil.getByte(in));
                    tyreWarn.setType(CoderUtil.getByte(in));
                    setWarningLocationInfo(tyreWarn, in);
                    json.put("warningInfo", tyreWarn);
                } else {
                    json.put("warningInfo", getTyreWarnInfo(in));
                }
                break;
            case 0x67:    // 自定义103_紧急报警_2019版
                WarningInfo disEmergency = new WarningInfo();
                disEmergency.setSensorId(103);
                disEmergency.setWarnId(CoderUtil.getInt(in));
                disEmergency.setStatus(CoderUtil.getByte(in));
                disEmergency.setType(CoderUtil.getByte(in));
                setWarningLocationInfo(disEmergency, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", disEmergency);
                break;
            // The 5 reserved bytes are kept on the alarm here, whereas getShandongAttachValue
            // reads and drops them.
            case 0x68:    // 终端自定义104 自动拍照隐患事件
                WarningInfo autoSecurity = new WarningInfo();
                autoSecurity.setSensorId(104);
                autoSecurity.setWarnId(CoderUtil.getInt(in));
                autoSecurity.setStatus(CoderUtil.getByte(in));
                autoSecurity.setType(CoderUtil.getByte(in));
                autoSecurity.setLevel(CoderUtil.getByte(in));
                autoSecurity.setKeep2(CoderUtil.getBytes(in, 5));
                setWarningLocationInfo(autoSecurity, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", autoSecurity);
                break;
            case 0x70:    // 自定义112 车距过近报警
                WarningInfo distanceWarn = new WarningInfo();
                distanceWarn.setSensorId(112);
                distanceWarn.setWarnId(CoderUtil.getInt(in));
                distanceWarn.setStatus(CoderUtil.getByte(in));
                distanceWarn.setType(CoderUtil.getByte(in));
                distanceWarn.setAlarmTime(CoderUtil.getShort(in));
                distanceWarn.setAlarmValue1(CoderUtil.getShort(in));
                distanceWarn.setAlarmValue2(CoderUtil.getShort(in));
                setWarningLocationInfo(distanceWarn, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", distanceWarn);
                break;
            case 0x71:    // 自定义113 道路标志识别报警
                WarningInfo overSpeed = new WarningInfo();
                overSpeed.setSensorId(113);
                overSpeed.setWarnId(CoderUtil.getInt(in));
                overSpeed.setStatus(CoderUtil.getByte(in));
                overSpeed.setType(CoderUtil.getByte(in));
                overSpeed.setOverSpeedType(CoderUtil.getByte(in));
                overSpeed.setOverSpeedValue(CoderUtil.getByte(in));
                overSpeed.setReserveValue(CoderUtil.getByte(in));
                setWarningLocationInfo(overSpeed, in);
                gpsInfo.setSafety(1);
                json.put("warningInfo", overSpeed);
                break;
            default:
                return false;
        }
        return true;
    }


    /**
     * Decodes ids 0x38 to 0x43 into plain JSON objects. The alarm-sign block uses the
     * HEI_LONG_JIANG_2019 layout of getAlarmSignInfo (30-byte BCD id, 6-byte time and two 1-byte
     * counters).
     */
    private boolean getHeiLongJiang2019GpsAttachInfoValue(JSONObject json, int id, ByteBuf in) {
        switch (id) {
            case 0x38:
                JSONObject warn38 = new JSONObject();
                warn38.put("alarmType", CoderUtil.getByte(in));
                warn38.put("isRemindDriver", CoderUtil.getByte(in));
                warn38.put("alarmSign", getAlarmSignInfo(in));
                warn38.put("certificationId", CoderUtil.getGbkOrAsciiStringBy(in, 20));
                json.put("warningInfo", warn38);
                gpsInfo.setSafety(1);
                break;
            case 0x39:
                JSONObject warn39 = new JSONObject();
                int alarmType = CoderUtil.getByte(in);
                int warnType = CoderUtil.getByte(in);
                warn39.put("alarmType", alarmType);
                warn39.put("warnType", warnType);
                warn39.put("isRemindDriver", CoderUtil.getByte(in));
                // The alarm sign is present only when alarmType is positive, so a type of 0 leaves
                // the following bytes to the attachment fields.
                if (alarmType > 0) {
                    warn39.put("alarmSign", getAlarmSignInfo(in));
                }
                JSONObject attach = new JSONObject();
                // A warnType of 2 adds one type byte. alarmType 2 also reads a type byte, and when
                // both apply, two bytes are consumed and the later one is kept under "type". Types
                // 3 to 5 add a state byte, a BCD time and optional type and line fields.
                if (warnType == 2) {
                    attach.put("type", CoderUtil.getByte(in));
                }
                switch (alarmType) {
                    case 2:
                        attach.put("type", CoderUtil.getByte(in));
                        break;
                    case 3:
                        attach.put("state", CoderUtil.getByte(in));
                        attach.put("startTime", CoderUtil.getBCDDate(in, 6));
                        break;
                    case 4:
                        attach.put("state", CoderUtil.getByte(in));
                        attach.put("startTime", CoderUtil.getBCDDate(in, 6));
                        attach.put("lineNo", CoderUtil.getInt(in));
                        break;
                    case 5:
                        attach.put("state", CoderUtil.getByte(in));
                        attach.put("startTime", CoderUtil.getBCDDate(in, 6));
                        attach.put("type", CoderUtil.getByte(in));
                        attach.put("lineNo", CoderUtil.getInt(in));
                        break;
                    default:
                        break;
                }
                // The attachment is stored only when at least one field was read.
                if (!attach.isEmpty()) {
                    warn39.put("attach", attach);
                }
                gpsInfo.setSafety(1);
                json.put("warningInfo", warn39);
                break;
            case 0x40:
                JSONObject warn40 = new JSONObject();
                alarmType = CoderUtil.getByte(in);
                warnType = CoderUtil.getByte(in);
                warn40.put("alarmType", alarmType);
                warn40.put("warnType", warnType);
                warn40.put("isRemindDriver", CoderUtil.getByte(in));
                if (alarmType > 0) {
                    warn40.put("alarmSign", getAlarmSignInfo(in));
                }
                gpsInfo.setSafety(1);
                json.put("warningInfo", warn40);
                break;
            case 0x41:
                JSONObject warn41 = new JSONObject();
                alarmType = CoderUtil.getByte(in);
                warnType = CoderUtil.getByte(in);
                warn41.put("alarmType", alarmType);
                warn41.put("warnType", warnType);
                warn41.put("isRemindDriver", CoderUtil.getByte(in));
                if (alarmType > 0) {
                    warn41.put("alarmSign", getAlarmSignInfo(in));
                }
                attach = new JSONObject();
                if (warnType == 2) {
                    attach.put("type", CoderUtil.getByte(in));
                }
                if (!attach.isEmpty()) {
                    warn41.put("attach", attach);
                }
                gpsInfo.setSafety(1);
                json.put("warningInfo", warn41);
                break;
            case 0x42:
                // Vehicle status decoding is delegated to DeDeviceVehicleStatus, which reads from
                // the item buffer directly.
                json.put("info", DeDeviceVehicleStatus.getVehicleStatus(in));
                break;
            case 0x43:
                JSONObject warn43 = new JSONObject();
                warn43.put("powerStatus", CoderUtil.getByte(in));
                warn43.put("spareBatteryStatus", CoderUtil.getByte(in));
                warn43.put("gpsStatus", CoderUtil.getByte(in));
                warn43.put("ttsStatus", CoderUtil.getByte(in));
                warn43.put("spareMemoryStatus", CoderUtil.getByte(in));
                json.put("info", warn43);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Serves SHAN_DONG_2019, HU_NAN_2013 and GUANG_DONG_2019. Ids 0x64 and 0x65 reuse the sensor
     * parsers getWarningInfo and getUnusualDriveWarning, so their layout matches the 0x64 and 0x65
     * sensor sub-items.
     */
    private boolean getShandongAttachValue(JSONObject attachInfo, int id, ByteBuf in) {
        switch (id) {
            case 0x64:    // 附加信息自定义100_车道偏离报警_2019版
                gpsInfo.setSafety(1);
                attachInfo.put("warningInfo", getWarningInfo(in));
                break;
            case 0x65: // 附加信息自定义101_疲劳驾驶报警_2019版
                gpsInfo.setSafety(1);
                attachInfo.put("warningInfo", getUnusualDriveWarning(in));
                break;
            case 0x66: // 自定义102_轮胎胎压报警
                gpsInfo.setSafety(1);
                attachInfo.put("warningInfo", getTyreWarnInfo(in));
                break;
            case 0x67:    // 自定义103_紧急报警_2019版
                WarningInfo disEmergency = new WarningInfo();
                disEmergency.setSensorId(103);
                disEmergency.setWarnId(CoderUtil.getInt(in));
                disEmergency.setStatus(CoderUtil.getByte(in));
                disEmergency.setType(CoderUtil.getByte(in));
                setWarningLocationInfo(disEmergency, in);
                gpsInfo.setSafety(1);
                attachInfo.put("warningInfo", disEmergency);
                break;
            case 0x68:    // 终端自定义104 自动拍照隐患事件
                WarningInfo autoSecurity = new WarningInfo();
                autoSecurity.setSensorId(104);
                autoSecurity.setWarnId(CoderUtil.getInt(in));
                autoSecurity.setStatus(CoderUtil.getByte(in));
                autoSecurity.setType(CoderUtil.getByte(in));
                autoSecurity.setLevel(CoderUtil.getByte(in));
                CoderUtil.getBytes(in, 5);
                setWarningLocationInfo(autoSecurity, in);
                gpsInfo.setSafety(1);
                attachInfo.put("warningInfo", autoSecurity);
                break;
            case 0x70: // 自定义112 车距过近报警
            case 0x71: // 自定义113 道路标志识别报警
                // Outside GUANG_DONG_2019, 0x70 and 0x71 return false without reading, so the
                // fallback decoders handle them; for GUANG_DONG_2019 only a 4-byte value is kept.
                if (protocolType == JttProtocolTypeEnum.GUANG_DONG_2019) {
                    attachInfo.put("value", CoderUtil.getInt(in));
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Unlike the other alarms, the location block here sits between the status byte and the tyre
     * list. The tyre count is stored in the media total field, and each tyre record follows it.
     */
    private WarningInfo getTyreWarnInfo(ByteBuf in) {
        WarningInfo info = new WarningInfo();
        info.setSensorId(102);
        info.setWarnId(CoderUtil.getInt(in));
        info.setStatus(CoderUtil.getByte(in));
        setWarningLocationInfo(info, in);
        //胎压预警数据项总数(n1 与 4.8.2 轮胎状态信息个数相对应)
        info.setMediaTotal(CoderUtil.getByte(in));
        List<TyreInfo> list = new ArrayList<>();
        for (int i = 0; i < info.getMediaTotal(); i++) {
            // Each tyre record is a tyre number (2 bytes for GUANG_DONG_2019, otherwise 1), then
            // 2-byte alarm, pressure in tenths, raw temperature and battery fields. A record is
            // therefore 9 or 8 bytes, depending on protocol.
            TyreInfo tyreInfo = new TyreInfo();
            // 胎号 广东协议：2个字节
            if (protocolType == JttProtocolTypeEnum.GUANG_DONG_2019) {
                tyreInfo.setNumber(CoderUtil.getShort(in));
            } else {
                tyreInfo.setNumber(CoderUtil.getByte(in));
            }
            // 异常标志
            tyreInfo.setAlarm(CoderUtil.getShort(in));
            // 胎压
            tyreInfo.setPressure(MathExtend.divide(CoderUtil.getShort(in), 10d, 1));
            // 胎温
            tyreInfo.setTemperature((double) CoderUtil.getShort(in));
            // 电量
            tyreInfo.setElectric(CoderUtil.getShort(in));
            list.add(tyreInfo);
        }
        info.setTyreInfo(list);
        return info;
    }

    /**
     * The OBD record and its stream list are created on gpsInfo before the id is examined, so even
     * an id this decoder rejects leaves an empty OBD record behind. Ids 0x53 and 0x54 both append
     * to that record, and the stream count is kept equal to the list size.
     */
    private boolean getBeiJingAttachValue(JSONObject attachInfo, int id, ByteBuf in) {
        ObdData obd = gpsInfo.getObd();
        if (obd == null) {
            obd = new ObdData();
            gpsInfo.setObd(obd);
        }
        List<StreamObd> streamList = obd.getStreamList();
        if (streamList == null) {
            streamList = new ArrayList<>();
            obd.setStreamList(streamList);
        }
        switch (id) {
            case 0x50:
                attachInfo.put("sign", CoderUtil.getBytes(in, 64));
                gpsInfo.setSafety(1);
                break;
            case 0x51:
                JSONObject info81 = new JSONObject();
                info81.put("alarmId", CoderUtil.getShort(in));
                info81.put("flag", CoderUtil.getByte(in));
                info81.put("level", CoderUtil.getByte(in));
                info81.put("time", CoderUtil.getBCDDate(in, 6));
                info81.put("deviceId", CoderUtil.getASCIIString(in, 30));
                // The 10 bytes skipped here, and in 0x52 and 0x53, are reserved fields not stored
                // anywhere.
                in.skipBytes(10);
                int fileCount = CoderUtil.getByte(in);
                info81.put("fileCount", fileCount);
                // Each file record uses the BEI_JIN_2019 alarm-sign layout: 7-byte BCD id, channel
                // and media type bytes, two 4-byte values, and 10 skipped bytes, which is 27 bytes
                // in all.
                List<AlarmSign> mediaInfos = new ArrayList<>(fileCount);
                if (fileCount > 0) {
                    for (int i = 0; i < fileCount; i++) {
                        AlarmSign alarmSign = getAlarmSignInfo(in);
                        mediaInfos.add(alarmSign);
                    }
                    info81.put("alarmSigns", mediaInfos);
                }
                attachInfo.put("monitoringAlarm", info81);
                gpsInfo.setSafety(1);
                break;
            case 0x52:
                JSONObject info82 = new JSONObject();
                info82.put("alarmId", CoderUtil.getShort(in));
                info82.put("alarmTime", CoderUtil.getBCDDate(in, 6));
                in.skipBytes(10);
                attachInfo.put("deviceFailure", info82);
                gpsInfo.setSafety(1);
                break;
            case 0x53:
                JSONObject info83 = new JSONObject();
                info83.put("obdSpeed", MathExtend.divide(CoderUtil.getShort(in), 10d, 2));
                // Engine speed is counted in eighths kept to three decimals (raw 12000 gives
                // 1500.0), and OBD speed is in tenths (raw 605 gives 60.5).
                info83.put("engineSpeed", MathExtend.divide(CoderUtil.getShort(in), 8d, 3));
                info83.put("accumulatedMileage", CoderUtil.getInt(in));
                info83.put("gearStatus", CoderUtil.getByte(in));
                info83.put("acceleratorPedalTravel", CoderUtil.getByte(in));
                info83.put("brakePedalTravel", CoderUtil.getByte(in));
                info83.put("brakingState", CoderUtil.getByte(in));
                info83.put("transmitterSpeed", CoderUtil.getShort(in));
                info83.put("steeringWheelAngle", CoderUtil.getShort(in));
                info83.put("turnSignalStatus", CoderUtil.getByte(in));
                in.skipBytes(10);
                attachInfo.put("drivingStatusInfo", info83);
                gpsInfo.setSafety(1);
                // The driving values are also copied into the OBD stream list under fixed stream
                // ids, so consumers reading gpsInfo's OBD data see them alongside F3 streams.
                streamList.add(new StreamObd(0x30B, info83.get("obdSpeed")));
                streamList.add(new StreamObd(0x300, info83.get("engineSpeed")));
                streamList.add(new StreamObd(0x51A, info83.get("accumulatedMileage")));
                streamList.add(new StreamObd(0x515, info83.get("acceleratorPedalTravel")));
                streamList.add(new StreamObd(0x15, info83.get("brakingState")));
                streamList.add(new StreamObd(0x350, info83.get("steeringWheelAngle")));
                Integer turnSignalStatus = info83.getInteger("turnSignalStatus");
                // A turn signal of 1 adds a left-signal stream and 2 adds a right-signal stream,
                // both with value 1; any other value adds no stream.
                if (turnSignalStatus == 1) {
                    // 左转向灯状态
                    streamList.add(new StreamObd(0x509, 1));
                } else if (turnSignalStatus == 2) {
                    // 右转向灯状态
                    streamList.add(new StreamObd(0x50A, 1));
                }
                obd.setStreamSum(streamList.size());
                break;
            case 0x54:
                JSONObject info84 = new JSONObject();
                // 保留
                in.skipBytes(2);
                info84.put("engineFuelFlow", MathExtend.divide(CoderUtil.getShort(in), 20d, 2));
                // The upstream NOx value has 200 subtracted after dividing by 20 (raw 5000 gives
                // 250 - 200 = 50). Fuel flow, downstream NOx and reactant margin are plain
                // twentieths.
                info84.put("scrUpNoxOutput", MathExtend.divide(CoderUtil.getShort(in), 20d, 2) - 200);
                info84.put("scrDownNoxOutput", MathExtend.divide(CoderUtil.getShort(in), 20d, 2));
                info84.put("reactantMargin", MathExtend.divide(CoderUtil.getShort(in), 20d, 2));
                // SCR temperatures are divided by 32 and then have 273 subtracted; for example,
                // raw 16000 gives 500 - 273 = 227. The coolant temperature is one byte minus 40.
                info84.put("scrInletTemperature", MathExtend.divide(CoderUtil.getShort(in), 32d, 5) - 273);
                info84.put("scrOutletTemperature", MathExtend.divide(CoderUtil.getShort(in), 32d, 5) - 273);
                info84.put("dpfDifferentialPressure", MathExtend.divide(CoderUtil.getShort(in), 10d, 2));
                info84.put("engineCoolantTemperature", CoderUtil.getByte(in) - 40);
                // The oil percentage byte is divided by 2.5, so raw 200 gives 80.0.
                info84.put("oilPercentage", MathExtend.divide(CoderUtil.getByte(in), 2.5, 2));
                attachInfo.put("fuelStatusInfo", info84);
                gpsInfo.setSafety(1);
                streamList.add(new StreamObd(0xF000, info84.get("engineFuelFlow")));
                streamList.add(new StreamObd(0xF001, info84.get("scrUpNoxOutput")));
                streamList.add(new StreamObd(0xF002, info84.get("scrDownNoxOutput")));
                streamList.add(new StreamObd(0x629, info84.get("reactantMargin")));
                streamList.add(new StreamObd(0xF004, info84.get("scrInletTemperature")));
                streamList.add(new StreamObd(0xF005, info84.get("scrOutletTemperature")));
                streamList.add(new StreamObd(0xF006, info84.get("dpfDifferentialPressure")));
                streamList.add(new StreamObd(0xF007, info84.get("engineCoolantTemperature")));
                streamList.add(new StreamObd(0x40D, info84.get("oilPercentage")));
                obd.setStreamSum(streamList.size());
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Serves ZHONG_WEI_2019. Media lists use getZhongWeiMediaInfos with the 21-byte ZHONG_WEI
     * alarm-sign layout. No length is checked before reading, so a short item ends in an overrun
     * that the caller flags.
     */
    private boolean getZhongWeiAttachValue(JSONObject attachInfo, int id, ByteBuf in, int len) {
        switch (id) {
            case 0xE1:
                DriveAssistInfo assistInfo = new DriveAssistInfo();
                assistInfo.setWarnId(CoderUtil.getInt(in));
                assistInfo.setAlarmEvent(CoderUtil.getInt(in));
                assistInfo.setLevel(CoderUtil.getByte(in));
                assistInfo.setFrontVehicleSpeed((double) CoderUtil.getByte(in));
                assistInfo.setFrontVehicleDistance((double) CoderUtil.getByte(in));
                assistInfo.setRoadMarkings(CoderUtil.getByte(in));
                assistInfo.setRoadMarkingsData(CoderUtil.getByte(in));
                // The media count is one byte and is followed directly by that many alarm-sign
                // records.
                assistInfo.setMediaCount(CoderUtil.getByte(in));
                if (assistInfo.getMediaCount() > 0) {
                    assistInfo.setAlarmSigns(getZhongWeiMediaInfos(in, assistInfo.getMediaCount()));
                }
                gpsInfo.setSafety(1);
                attachInfo.put("driveAssistInfo", assistInfo);
                break;
            case 0xE2:
                DriverSurveyInfo surveyInfo = new DriverSurveyInfo();
                surveyInfo.setWarnId(CoderUtil.getInt(in));
                surveyInfo.setAlarmEvent(CoderUtil.getInt(in));
                surveyInfo.setLevel(CoderUtil.getByte(in));
                surveyInfo.setFatigueLevel(CoderUtil.getByte(in));
                surveyInfo.setMediaCount(CoderUtil.getByte(in));
                if (surveyInfo.getMediaCount() > 0) {
                    surveyInfo.setAlarmSigns(getZhongWeiMediaInfos(in, surveyInfo.getMediaCount()));
                }
                gpsInfo.setSafety(1);
                attachInfo.put("driverSurveyInfo", surveyInfo);
                break;
            case 0xE3:    // 轮胎信息
                gpsInfo.setSafety(1);
                // Tyre data goes into this item's JSON through the four-argument setTyreInfo, not
                // onto gpsInfo as the 0xE3 sensor sub-item does.
                setTyreInfo(id, in, len, attachInfo);
                break;
            case 0xE4:    // 盲区监测
                DeadZone deadZone = new DeadZone();
                deadZone.setAlarmType(CoderUtil.getShort(in));
                deadZone.setMediaCount(CoderUtil.getByte(in));
                if (deadZone.getMediaCount() > 0) {
                    deadZone.setAlarmSigns(getZhongWeiMediaInfos(in, deadZone.getMediaCount()));
                }
                attachInfo.put("deadZone", deadZone);
                gpsInfo.setSafety(1);
                break;
            // The OBD streams here are built into a fresh record stored in the JSON under
            // "obdDataE5", separate from gpsInfo's OBD record.
            case 0xE5:    // 自定义OBD信息
                ObdData obdData = new ObdData();
                obdData.setId(id);
                obdData.setLen(len);
                obdData.setStreamSum(CoderUtil.getShort(in));
                List<StreamObd> obds = new ArrayList<>();
                for (int i = 0; i < obdData.getStreamSum(); i++) {
                    obds.add(getStreamObd(in));
                }
                gpsInfo.setSafety(1);
                obdData.setStreamList(obds);
                attachInfo.put("obdDataE5", obdData);
                break;
            // Items 0xE6 carry OBD streams as well, normally the 17-byte VIN stream 0x700 decoded
            // by getStreamObd.
            case 0xE6: // 上报车辆VIN码
                ObdData obdDataE6 = new ObdData();
                obdDataE6.setLen(len);
                int streamSum = CoderUtil.getShort(in);
                obdDataE6.setStreamSum(streamSum);
                List<StreamObd> obdsE6 = obdDataE6.getStreamList();
                for (int i = 0; i < streamSum; i++) {
                    obdsE6.add(getStreamObd(in));
                }
                gpsInfo.setSafety(1);
                obdDataE6.setStreamList(obdsE6);
                attachInfo.put("obdDataE6", obdDataE6);
                break;
            // The speed analysis item is four 1-byte fields plus 4 reserved bytes kept as raw
            // bytes.
            case 0xE7:
                SpeedAnalyze speedAnalyze = new SpeedAnalyze();
                speedAnalyze.setAlarmSign(CoderUtil.getByte(in));
                speedAnalyze.setSpeed(CoderUtil.getByte(in));
                speedAnalyze.setRoadSpeed(CoderUtil.getByte(in));
                speedAnalyze.setSendSpeed(CoderUtil.getByte(in));
                speedAnalyze.setKeep(CoderUtil.getBytes(in, 4));
                attachInfo.put("speedAnalyze", speedAnalyze);
                gpsInfo.setSafety(1);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Chosen for BASE_2013. Each id first checks the declared length against its fixed header plus
     * whole records, and returns false before reading when it does not fit, so the generic
     * decoders see the item from its start.
     */
    private boolean getHeiLongJiangAttachValue(JSONObject attachInfo, int id, ByteBuf in, int len) {
        switch (id) {
            case 0xE1:    // 高级驾驶辅助报警摄像异常
                // The header is 14 bytes (two 4-byte ids and six 1-byte fields) plus 17 per media
                // record. For example, len 31 passes with one record, while len 30 fails because
                // 16 % 17 is not 0.
                if (len < 14 || ((len - 14) % 17 > 0)) {
                    return false;
                }
                DriveAssistInfo assistInfo = new DriveAssistInfo();
                assistInfo.setWarnId(CoderUtil.getInt(in));
                assistInfo.setAlarmEvent(CoderUtil.getInt(in));
                assistInfo.setLevel(CoderUtil.getByte(in));
                assistInfo.setFrontVehicleSpeed((double) CoderUtil.getByte(in));
                assistInfo.setFrontVehicleDistance((double) CoderUtil.getByte(in));
                assistInfo.setRoadMarkings(CoderUtil.getByte(in));
                assistInfo.setRoadMarkingsData(CoderUtil.getByte(in));
                assistInfo.setMediaCount(CoderUtil.getByte(in));
                if (assistInfo.getMediaCount() > 0) {
                    int count = assistInfo.getMediaCount();
                    assistInfo.setMediaInfo(this.getMediaInfos(in, count));
                }
                gpsInfo.setSafety(1);
                attachInfo.put("driveAssistInfo", assistInfo);
                break;
            case 0xE2:    // 驾驶员状态监测摄像异常
                // The header is 11 bytes (two 4-byte ids and three bytes) plus 17-byte media
                // records.
                if (len < 11 || ((len - 11) % 17 > 0)) {
                    return false;
                }
                DriverSurveyInfo surveyInfo = new DriverSurveyInfo();
                surveyInfo.setWarnId(CoderUtil.getInt(in));
                surveyInfo.setAlarmEvent(CoderUtil.getInt(in));
                surveyInfo.setLevel(CoderUtil.getByte(in));
                surveyInfo.setFatigueLevel(CoderUtil.getByte(in));
                surveyInfo.setMediaCount(CoderUtil.getByte(in));
                if (surveyInfo.getMediaCount() > 0) {
                    surveyInfo.setMediaInfo(this.getMediaInfos(in, surveyInfo.getMediaCount()));
                }
                gpsInfo.setSafety(1);
                attachInfo.put("driverSurveyInfo", surveyInfo);
                break;
            case 0xE3: // 轮胎信息上报
                // The header is 4 bytes (flag, 2-byte reserved, count) plus 8 bytes per tyre; for
                // example, len 20 holds two tyres.
                if (len < 4 || ((len - 4) % 8 > 0)) {
                    return false;
                }
                gpsInfo.setSafety(1);
                setTyreInfo(id, in, len, attachInfo);
                break;
            case 0xE4: // 盲区监测摄像异常
                // The header is 3 bytes (2-byte type and count) plus 17-byte media records.
                if (len < 3 || ((len - 3) % 17 > 0)) {
                    return false;
                }
                DeadZone deadZone = new DeadZone();
                deadZone.setAlarmType(CoderUtil.getShort(in));
                deadZone.setMediaCount(CoderUtil.getByte(in));
                if (deadZone.getMediaCount() > 0) {
                    int count = deadZone.getMediaCount();
                    deadZone.setMediaInfo(this.getMediaInfos(in, count));
                }
                attachInfo.put("deadZone", deadZone);
                gpsInfo.setSafety(1);
                break;
            case 0xE5: // 自定义OBD信息
                // Only the 2-byte stream count is guaranteed by these checks; the stream widths
                // are decided in getStreamObd.
                if (len < 2) {
                    return false;
                }
                ObdData obdData = new ObdData();
                obdData.setId(id);
                obdData.setLen(len);
                obdData.setStreamSum(CoderUtil.getShort(in));
                List<StreamObd> obds = new ArrayList<>();
                if (in.readableBytes() < 2) {
                    return false;
                }
                for (int i = 0; i < obdData.getStreamSum(); i++) {
                    obds.add(this.getStreamObd(in));
                }
                gpsInfo.setSafety(1);
                obdData.setStreamList(obds);
                attachInfo.put("obdDataE5", obdData);
                break;
            case 0xE6: // 上报车辆VIN码
                if (len < 2) {
                    return false;
                }
                ObdData obdDataE6 = new ObdData();
                obdDataE6.setLen(len);
                int streamSum = CoderUtil.getShort(in);
                obdDataE6.setStreamSum(streamSum);
                List<StreamObd> obdsE6 = obdDataE6.getStreamList();
                if (in.readableBytes() < 2) {
                    return false;
                }
                for (int i = 0; i < streamSum; i++) {
                    obdsE6.add(this.getStreamObd(in));
                }
                gpsInfo.setSafety(1);
                obdDataE6.setStreamList(obdsE6);
                attachInfo.put("obdDataE6", obdDataE6);
                break;
            case 0xE7:
                // The speed analysis item must be exactly 8 bytes: four 1-byte fields and 4
                // reserved bytes.
                if (len != 8) {
                    return false;
                }
                SpeedAnalyze speedAnalyze = new SpeedAnalyze();
                speedAnalyze.setAlarmSign(CoderUtil.getByte(in));
                speedAnalyze.setSpeed(CoderUtil.getByte(in));
                speedAnalyze.setRoadSpeed(CoderUtil.getByte(in));
                speedAnalyze.setSendSpeed(CoderUtil.getByte(in));
                speedAnalyze.setKeep(CoderUtil.getBytes(in, 4));
                attachInfo.put("speedAnalyze", speedAnalyze);
                gpsInfo.setSafety(1);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Chosen for BASE_1078_2011. Ids 0x16 to 0x18 are stored as raw bytes by getUnresolved, which
     * flags them as unusual, so they are left out of gpsAttachInfoList.
     */
    private boolean getCommon1078GpsAttachInfoValue(JSONObject json, int id, ByteBuf in, int len) {
        switch (id) {
            case 0x15:
                JSONObject unusualDrive = new JSONObject();
                // 异常驾驶行为报警类型
                unusualDrive.put("type", CoderUtil.getByte(in));
                // 红区报警等级
                unusualDrive.put("level", CoderUtil.getByte(in));
                json.put("unusualDrive", unusualDrive);
                break;
            case 0x16:     // 扩展车辆信号状态位
                getUnresolved(len, json, in);
                break;
            case 0x17:    // 车辆信号状态
                getUnresolved(len, json, in);
                break;
            case 0x18:    // IO状态
                getUnresolved(len, json, in);
                break;
            default:
                return false;
        }
        return true;
    }

    // 通用2019版附加信息
    private boolean getCommon2019GpsAttachInfoValue(JSONObject json, int id, ByteBuf in) {
        // Runs for every protocol type that JttProtocolTypeEnumUtil reports as a 2019 version,
        // before any protocol-specific decoder, so ids 0x05 and 0x06 always have these meanings
        // there.
        if (!JttProtocolTypeEnumUtil.isCheckVersion2019ByType(protocolType)) {
            return false;
        }
        switch (id) {
            case 0x05:    // 胎信息
                // The tyre block is a fixed 30 bytes, one per tyre slot, regardless of the
                // declared length.
                Integer[] tireList = new Integer[30];
                for (int i = 0; i < 30; i++) {
                    tireList[i] = CoderUtil.getByte(in);
                }
                json.put("tireList", tireList);
                break;
            case 0x06:     // 外部温度
                Integer temperature = CoderUtil.getShort(in);
                // The temperature is sign-magnitude with bit 15 as the sign; for example, 0x8014
                // gives -(0x0014) = -20, and 0x0014 stays 20.
                if (ConverUtil.binaryIntegerWithOne(temperature, 15) == 1) {
                    temperature = -(temperature & 0x7FFF);
                }
                json.put("temperature", temperature);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Decodes one ordinary item from its private buffer into attachInfo. It tries the common 2019
     * ids first, then the decoder for protocolType, then the 2013 ADAS ids, then the generic ids
     * in the final switch. Each stage stops the chain once it reports that it decoded the item.
     */
    private void setGpsAttachInfoValue(JSONObject attachInfo, int id, ByteBuf in, int len) {
        // An empty item stays in the list with just its id, length and unusual 0.
        if (len == 0) {
            return;
        }
        if (getCommon2019GpsAttachInfoValue(attachInfo, id, in)) {
            return;
        }
        boolean isDecode = false;
        // Protocol types without a case here go straight to the ADAS check and the generic ids.
        switch (protocolType) {
            case ZHONG_WEI_2019:
                isDecode = getZhongWeiAttachValue(attachInfo, id, in, len);
                break;
            case HEI_LONG_JIANG_2019:
                isDecode = getHeiLongJiang2019GpsAttachInfoValue(attachInfo, id, in);
                break;
            case BASE_2013:
                isDecode = getHeiLongJiangAttachValue(attachInfo, id, in, len);
                break;
            case BASE_1078_2011:
                isDecode = getCommon1078GpsAttachInfoValue(attachInfo, id, in, len);
                break;
            case BEI_JIN_2019:
                isDecode = getBeiJingAttachValue(attachInfo, id, in);
                break;
            case SHAN_DONG_2019:
            case HU_NAN_2013:
            case GUANG_DONG_2019:
                isDecode = getShandongAttachValue(attachInfo, id, in);
                break;
            case SI_CHUAN_2013:
            case SI_CHUAN_2019:
                isDecode = getSiChuanGpsAttachInfoValue(attachInfo, id, in);
                break;
            default:
                break;
        }
        if (isDecode) {
            return;
        }
        // This test uses the integer type stored on gpsInfo, not the enum field, so it depends on
        // the constructor having set it.
        if (JttProtocolTypeEnumUtil.isCheckVersion2013SafetyByType(gpsInfo.getProtocolType())) {
            isDecode = getOtherAdasAttachInfoValue(attachInfo, id, in);
        }
        if (isDecode) {
            return;
        }
        // Generic ids common to every protocol. An id already claimed by an earlier decoder never
        // reaches this switch, so, for example, 0x64 only arrives here when no protocol or ADAS
        // decoder took it.
        switch (id) {
            case 0x01:    // 里程
                // Mileage is a 4-byte count of tenths; raw 123456 gives 12345.6.
                attachInfo.put("mileage", MathUtil.formatDouble(CoderUtil.getInt(in) / 10d, 3));
                break;
            case 0x02:    // 油量
                attachInfo.put("oil", MathUtil.formatDouble(CoderUtil.getShort(in) / 10d, 3));
                break;
            case 0x03:    // 行驶记录速度
                double grapherSpeed = MathUtil.formatDouble(CoderUtil.getShort(in) / 10d, 3);
                attachInfo.put("speed", grapherSpeed);
                // The recorder speed is also copied onto gpsInfo, so the last 0x03 item in a
                // message wins.
                gpsInfo.setGrapherSpeed(grapherSpeed);
                break;
            case 0x04:    // 报警确认号
                attachInfo.put("alarmAffirm", CoderUtil.getShort(in));
                break;
            case 0x11:     // 超速报警
                JSONObject speedAlarm = new JSONObject();
                speedAlarm.put("type", CoderUtil.getByte(in));
                // A 5-byte item carries a 4-byte line id after the type byte; any other length
                // reads only the type.
                if (len == 5) {
                    speedAlarm.put("lineID", CoderUtil.getInt(in));
                }
                attachInfo.put("speedAlarm", speedAlarm);
                break;
            case 0x12:    // 进出区域/路线报警
                JSONObject lineOutAlarm = new JSONObject();
                lineOutAlarm.put("type", CoderUtil.getByte(in));
                lineOutAlarm.put("lineID", CoderUtil.getInt(in));
                lineOutAlarm.put("direction", CoderUtil.getByte(in));
                attachInfo.put("lineOutAlarm", lineOutAlarm);
                break;
            case 0x13:    //路段行驶时间不足/过长报警
                JSONObject timeOutAlarm = new JSONObject();
                timeOutAlarm.put("lineID", CoderUtil.getInt(in));
                timeOutAlarm.put("travelTime", CoderUtil.getShort(in));
                timeOutAlarm.put("result", CoderUtil.getByte(in));
                attachInfo.put("timeOutAlarm", timeOutAlarm);
                break;
            case 0x14:    //视频相关报警
                Long videoAlarm = CoderUtil.getInt(in);
                // specialAlarm becomes true when ConverUtil.binaryLongWithOne reports bit 6 of the
                // video alarm word set, for example for 0x40.
                gpsInfo.setSpecialAlarm(ConverUtil.binaryLongWithOne(videoAlarm, 6) != 0);
                attachInfo.put("videoAlarm", videoAlarm);
                break;
            case 0x15:    // 视频信号丢失报警状态
                attachInfo.put("videoDropoutAlarm", CoderUtil.getInt(in));
                break;
            case 0x16:    // 视频信号遮挡报警状态
                attachInfo.put("videoShelterAlarm", CoderUtil.getInt(in));
                break;
            case 0x17:    // 存储器故障报警状态
                attachInfo.put("memoryFaultAlarm", CoderUtil.getShort(in));
                break;
            case 0x18: //当公告要求时需按表 24 增加异常驾驶行为报警类型长度 2 字节
                JSONObject unusualDrive = new JSONObject();
                // 异常驾驶行为报警类型
                unusualDrive.put("type", CoderUtil.getShort(in));
                // level defaults to 0 and is read only when the item is 3 bytes long (2-byte type
                // plus 1-byte level).
                unusualDrive.put("level", 0);
                if (len == 3) {
                    // 红区报警等级
                    unusualDrive.put("level", CoderUtil.getByte(in));
                }

                attachInfo.put("unusualDrive", unusualDrive);
                break;
            case 0x25://扩展车辆信号状态位
                // 信号状态2
                Long signalResult = CoderUtil.getInt(in);
                attachInfo.put("signalState", signalResult);
                // Bit 23 of the extended signal word is copied to gpsInfo as the air compressor
                // status.
                Integer airCompStatus = ConverUtil.binaryLongWithOne(signalResult, 23);
                gpsInfo.setAirCompStatus(airCompStatus);
                break;
            case 0x2a://IO状态
                // IO状态
                long ioResult = CoderUtil.getShort(in);
                // IO通道状态
                attachInfo.put("IOState", ioResult);
                break;
            case 0x2b://模拟量
                attachInfo.put("analogQuantity", CoderUtil.getInt(in));
                break;
            case 0x30:    // 信号强度
                int signalStrength = CoderUtil.getByte(in);
                attachInfo.put("signalIntensity", signalStrength);
                gpsInfo.setSignalStrength(signalStrength);
                break;
            case 0x31:    // 定位卫星数
                attachInfo.put("GNSSNumber", CoderUtil.getByte(in));
                break;
            case 0x50:    // 扩展oil ，该协议看上去协议错误  这里组合油量上传
                // Items 0x50 and 0x52 write onto gpsInfo rather than into attachInfo, so their
                // JSON entry carries only id, length and unusual 0.
                exliveOil(in, len);
                break;
            case 0x52:    // 正反转
                exliveRotate(in, len);
                break;
            case 0xb0:    // 额外上传油量
                // 0x01:AD值数，0x02:100*油量，0x03:脉冲个数
                JSONObject oilMsg = new JSONObject();
                oilMsg.put("oilType", CoderUtil.getByte(in));
                oilMsg.put("oilValue", CoderUtil.getInt(in));
                attachInfo.put("oilMsg", oilMsg);
                break;
            case 0xEE:    // 自定义AEBS设备，本公告：苏标
                // Outside JIANG_SU_2013, the item is left unread, and its entry is kept with only
                // id, length and unusual 0.
                if (protocolType != JttProtocolTypeEnum.JIANG_SU_2013) {
                    break;
                }
                JSONObject aebs = new JSONObject();
                aebs.put("status", CoderUtil.getByte(in));
                aebs.put("collision", CoderUtil.getByte(in));
                aebs.put("space", CoderUtil.getByte(in));
                aebs.put("left", CoderUtil.getByte(in));
                aebs.put("right", CoderUtil.getByte(in));
                aebs.put("throttle", CoderUtil.getByte(in));
                aebs.put("saving", CoderUtil.getByte(in));
                attachInfo.put("aebs", aebs);
                gpsInfo.setSafety(1);
                break;
            case 0xF1:    // 自定义 F1
                JSONObject obj = new JSONObject();
                // Netty's readUnsignedInt reads 4 bytes as an unsigned value held in a long, so
                // the top bit does not turn negative.
                obj.put("statusExtend", in.readUnsignedInt());
                obj.put("alarmExtend", in.readUnsignedInt());
                attachInfo.put("infoExtend", obj);
                break;
            case 0xF2:    // 自定义 F2
                JSONObject checkInfo = new JSONObject();
                // readByte gives a signed byte, so a type above 0x7F is stored as a negative
                // number.
                checkInfo.put("type", in.readByte());
                checkInfo.put("number", CoderUtil.getASCIIString(in, 18));
                attachInfo.put("driverCheckIn", checkInfo);
                break;
            case 0xF5:    // 自定义 F5
                JSONObject forkAlarm = new JSONObject();
                forkAlarm.put("statusExtend", in.readUnsignedInt());
                forkAlarm.put("alarmExtend", in.readUnsignedInt());
                forkAlarm.put("alarmId", CoderUtil.getBcdString(in, 16));
                attachInfo.put("forkAlarm", forkAlarm);
                break;
            // Unrecognised ids are stored raw by getUnresolved, which also flags them as unusual,
            // so they do not reach gpsAttachInfoList.
            default:
                // 无法识别的，原样返回
                getUnresolved(len, attachInfo, in);
                break;
        }
    }

    /**
     * Builds a one-element oil list from a 2-byte value stored unscaled, replacing any oil list
     * from sensor sub-items. Any length other than 2 leaves the bytes unread and gpsInfo
     * unchanged.
     */
    private void exliveOil(ByteBuf in, int len) {
        // 非标准协议，长度固定为2
        if (len != 2) {
            return;
        }
        double oil = CoderUtil.getShort(in).doubleValue();
        // 组装油量
        OilMass oilMass = new OilMass();
        //油量传感器编号
        oilMass.setId(0x50);
        // 油量值
        oilMass.setOilMass(oil);
        gpsInfo.setOilMass(Collections.singletonList(oilMass));
    }

    /**
     * A one-byte type becomes a one-element rotation list on gpsInfo: 1 gives state 2, direction 1
     * and speed 10; 2 gives state 2, direction 2 and speed 10; 3 or 4 give state 1 and direction
     * 0; anything else gives state 0 and direction 3.
     */
    private void exliveRotate(ByteBuf in, int len) {
        // 非标准协议，长度固定为1
        if (len != 1) {
            return;
        }
        Integer type = CoderUtil.getByte(in);
        // 组装转向
        PositiveNegative positiveNegative = new PositiveNegative();
        positiveNegative.setId(0x52);
        switch (type) {
            case 0x01:
                //左转
                positiveNegative.setSpinState(2);
                positiveNegative.setSpinDirection(1L);
                positiveNegative.setSpinSpeed(10L);
                break;
            case 0x02:
                //右转
                positiveNegative.setSpinState(2);
                positiveNegative.setSpinDirection(2L);
                positiveNegative.setSpinSpeed(10L);
                break;
            case 0x03:
            case 0x04:
                //直行
                positiveNegative.setSpinState(1);
                positiveNegative.setSpinDirection(0L);
                break;
            default:
                //不在工作
                positiveNegative.setSpinState(0);
                positiveNegative.setSpinDirection(3L);
                break;
        }
        gpsInfo.setPositiveNegative(Collections.singletonList(positiveNegative));
    }

    /**
     * Reads exactly len bytes into an array and flags the entry as unusual. The caller's finally
     * block therefore leaves it out of gpsAttachInfoList.
     */
    private void getUnresolved(int len, JSONObject attachInfo, ByteBuf in) {
        byte[] bts = new byte[len];
        in.readBytes(bts);
        attachInfo.put("unusual", 1);
        attachInfo.put("value", bts);
        ReferenceCountUtil.release(bts);
    }

    /**
     * 解析多媒体信息体
     */
    public AlarmSign getAlarmSignInfo(ByteBuf in) {
        // Layout by protocol: ZHONG_WEI_2019 is 21 bytes, HEI_LONG_JIANG_2019 38, BEI_JIN_2019 27
        // including 10 skipped bytes, GUANG_DONG_2019 40, SI_CHUAN_2019 39, and any other protocol
        // 16 (7-byte GBK id, 6-byte BCD time, three 1-byte fields). Callers count records with
        // these widths, so the protocol must match the device.
        AlarmSign alarmSign = new AlarmSign();
        switch (protocolType) {
            case ZHONG_WEI_2019:
                alarmSign.setId(CoderUtil.getBcdString(in, 10));
                alarmSign.setAlarmType(CoderUtil.getShort(in));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setCount(CoderUtil.getByte(in));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setReserve(CoderUtil.getByte(in));
                break;
            case HEI_LONG_JIANG_2019:
                alarmSign.setId(CoderUtil.getBcdString(in, 30));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setCount(CoderUtil.getByte(in));
                break;
            // BEI_JIN_2019 fills the alarm id, channel, media type and file length instead of the
            // id and time used by the other layouts.
            case BEI_JIN_2019:
                alarmSign.setAlarmId(CoderUtil.getBcdString(in, 7));
                alarmSign.setChannel(CoderUtil.getByte(in));
                alarmSign.setMediaType(CoderUtil.getByte(in));
                alarmSign.setFileDataLen(CoderUtil.getInt(in).intValue());
                alarmSign.setCount(CoderUtil.getInt(in).intValue());
                in.skipBytes(10);
                break;
            case GUANG_DONG_2019:
                alarmSign.setId(CoderUtil.getGBKString(in, 30));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setCount(CoderUtil.getByte(in));
                alarmSign.setReserve(CoderUtil.getShort(in));
                break;
            case SI_CHUAN_2019:
                alarmSign.setId(CoderUtil.getGBKString(in, 30));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setCount(CoderUtil.getByte(in));
                alarmSign.setReserve(CoderUtil.getByte(in));
                break;
            default:
                alarmSign.setId(CoderUtil.getGBKString(in, 7));
                alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
                alarmSign.setSerialNumber(CoderUtil.getByte(in));
                alarmSign.setCount(CoderUtil.getByte(in));
                alarmSign.setReserve(CoderUtil.getByte(in));
                break;
        }
        return alarmSign;
    }

    /**
     * 设置告警的gps信息
     */
    public void setWarningLocationInfo(WarningInfo info, ByteBuf in) {
        // The block starts with a 1-byte speed (divided by 1, so raw 60 gives 60.0), a 2-byte
        // altitude, 4-byte latitude and longitude, a 6-byte BCD time and a 2-byte vehicle status.
        // What follows depends on protocolType.
        int gpsSpeed = CoderUtil.getByte(in);
        info.setSpeed(MathExtend.divide(gpsSpeed, 1d, 1));
        info.setAltitude(CoderUtil.getShort(in));
        long latitude = CoderUtil.getInt(in);
        long longitude = CoderUtil.getInt(in);
        // The coordinates are handled as in the constructor: the raw values are scaled by 10^6 to
        // six decimals and separately passed through GpsDataTranslate.transform. No status bits
        // are applied here, so the values are never negated.
        info.setOriginalLatitude(MathExtend.divide(latitude, 1E06, 6));
        info.setOriginalLongitude(MathExtend.divide(longitude, 1E06, 6));
        Double[] array = GpsDataTranslate.transform(latitude, longitude);
        info.setLatitude(array[0]);
        info.setLongitude(array[1]);
        info.setWarmTime(CoderUtil.getBCDDate(in, 6));
        info.setVehicleStatus(CoderUtil.getShort(in));
        // BASE_2013 ends the block with a media count and 5 bytes per media (type byte and 4-byte
        // id), stored as a JSON string. Other protocols end with an alarm-sign record in their own
        // layout.
        if (protocolType == JttProtocolTypeEnum.BASE_2013) {
            int multi = CoderUtil.getByte(in);
            info.setMediaTotal(multi);
            if (multi > 0) {
                JSONArray jsons = new JSONArray();
                for (int i = 0; i < multi; i++) {
                    JSONObject json = new JSONObject();
                    json.put("multiType", CoderUtil.getByte(in));
                    json.put("multiiId", CoderUtil.getInt(in));
                    jsons.add(json);
                }
                info.setMediaInfo(jsons.toJSONString());
            }
        } else {
            // 告警标志号信息
            AlarmSign alarmSign = getAlarmSignInfo(in);
            //设置告警id
            switch (this.protocolType) {
                // The alarm id is chosen per protocol: SI_CHUAN_2013 derives it from the warning,
                // SI_CHUAN_2019 takes a new random UUID on each decode, SHANG_HAI_2019 uses the
                // warning id, and all others use the sign's default.
                case SI_CHUAN_2013:
                    alarmSign.setAlarmId(alarmSign.getDefaultAlarmId(info));
                    break;
                case SI_CHUAN_2019:
                    alarmSign.setAlarmId(UUID.fastUUID().toString(true));
                    break;
                case SHANG_HAI_2019:
                    // 报警id采用附加信息中的报警ID
                    alarmSign.setAlarmId(String.valueOf(info.getWarnId()));
                    break;
                default:
                    alarmSign.setAlarmId(alarmSign.getDefaultAlarmId());
                    break;
            }
            info.setAlarmSign(alarmSign);
        }
    }

    /**
     * Returns the object filled in the constructor; no decoding happens here, so repeated calls
     * return the same instance.
     */
    @Override
    public T808MsgBody getBody() {
        return gpsInfo;
    }

}
