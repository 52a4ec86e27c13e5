/*
 * Builds the body of a downlink pass-through message from a PenetrateDown13: the first byte is the
 * sub-type, and in every case but the default it is followed by a count or fixed bytes and then a
 * layout chosen by that type. Payloads come from sensorDatas, a JSON array whose elements are read
 * either as raw JSON objects or converted to classes such as SensorParam, TalkbackRecord or
 * PeripheralsUpgrades. For 0xFC and 0xFD a length field is reserved first; the helper writes the
 * payload and returns its byte count, and the field is backfilled. For unknown types the raw data
 * is copied unchanged, and deviceType matters only for 0xF7 and 0xF8.
 */
package com.zw.protocol.t808.coder.encode.body.F3;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.google.common.base.Splitter;
import com.zw.common.domain.device.t808.SensorParam;
import com.zw.common.domain.device.t808.TalkbackRecord;
import com.zw.common.domain.t808.f3.PenetrateDown13;
import com.zw.common.domain.t808.f3.PeripheralsUpgrades;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.common.utils.StringUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.List;

/**
 * 透传消息编码
 */
public class EnPenetrateDown13 extends T808EnCodeBody {

    private final PenetrateDown13 penetrateDown;

    private final JttProtocolTypeEnum deviceType;

    public EnPenetrateDown13(PenetrateDown13 penetrateDown, JttProtocolTypeEnum deviceType) {
        this.penetrateDown = penetrateDown;
        this.deviceType = deviceType;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        JSONArray sensorDatas = penetrateDown.getSensorDatas();
        Integer type = penetrateDown.getType();
        switch (type) {
            case 0xF0:
                // 发送对讲录音指令
                int sum;
                body.writeByte(type);
                // For 0xF0 the count byte comes from getSum, not from sensorDatas, yet only the
                // first array element is encoded, so a positive sum needs at least one element.
                body.writeByte(penetrateDown.getSum());
                if (penetrateDown.getSum() > 0) {
                    talkbackRecord(sensorDatas, body);
                }
                break;
            case 0xF1:
                body.writeByte(type);
                // Fixed four-byte payload; nothing from the request is used for this type.
                body.writeInt(0x01E50100);
                break;
            case 0xF5:
                //　设置传感器波特率
                body.writeByte(type);
                // A null or empty array gives a count of 0 and no entries, so the body is just the
                // type byte and 0; the same holds for the cases below.
                sum = (sensorDatas == null ? 0 : sensorDatas.size());
                body.writeByte(sum);
                if (sum > 0) {
                    setTransmission(sensorDatas, body);
                }
                break;
            case 0xF6:
                body.writeByte(type);
                sum = (sensorDatas == null ? 0 : sensorDatas.size());
                body.writeByte(sum);
                if (sum > 0) {
                    sensorDemarcate(sum, sensorDatas, body);
                }
                break;
            case 0xFA:
                body.writeByte(type);
                sum = (sensorDatas == null ? 0 : sensorDatas.size());
                body.writeByte(sum);
                if (sum > 0) {
                    peripheralPolling(sum, sensorDatas, body);
                }
                break;
            case 0xF9:
                body.writeByte(type);
                sum = (sensorDatas == null ? 0 : sensorDatas.size());
                body.writeByte(sum);
                if (sum > 0) {
                    privateParam(sensorDatas, body);
                }
                break;
            case 0xF7:
            case 0xF8:
                body.writeByte(type);
                sum = (sensorDatas == null ? 0 : sensorDatas.size());
                body.writeByte(sum);
                // Safety device types send each array element as one byte; other types send one
                // upgrade block built from the first element only, while the count byte still
                // reports the whole array size.
                if (deviceType.isSafety()) {
                    for (int i = 0; i < sum; i++) {
                        body.writeByte(sensorDatas.getInteger(i));
                    }
                } else {
                    if (sum > 0) {
                        UpgradesPeripherals(sensorDatas, body);
                    }
                }
                break;
            case 0xFC:
                // 下发指纹信息
                body.writeByte(type);
                body.writeByte(1);
                // Index of a two-byte length placeholder; encodeFingerprint returns how many bytes
                // it wrote after it, and setShort patches the placeholder without moving the
                // writer index.
                int len = body.writerIndex();
                body.writeShort(0);
                int ln = encodeFingerprint(body, sensorDatas);
                body.setShort(len, ln);
                break;
            case 0xFD:
                // 下发驾驶员照片信息
                body.writeByte(type);
                body.writeByte(1);
                // Same backfill pattern as 0xFC, but the length field here is four bytes wide.
                int lenIndex = body.writerIndex();
                body.writeInt(0);
                int l = encodeDriverPhoto(body, sensorDatas);
                body.setInt(lenIndex, l);
                break;
            default:
                // Copies getData as the whole body; unlike the other cases, no type byte is
                // written here.
                body.writeBytes(penetrateDown.getData());
                break;
        }
        return body;
    }

    /**
     * Each entry is the sensor ID byte, one byte holding the content length, then the content;
     * writeByte keeps only the low 8 bits, so content must be at most 255 bytes for the length
     * byte to match.
     */
    private void privateParam(JSONArray sensorDatas, ByteBuf buf) {
        sensorDatas.forEach(param -> {
            JSONObject json = (JSONObject) param;
            byte[] content = json.getBytes("content");
            buf.writeByte(json.getInteger("sensorId"));
            buf.writeByte(content.length);
            buf.writeBytes(content);
        });
    }

    /**
     * Writes two fixed bytes, the SIM number as BCD, the risk number as BCD, the record number
     * byte and the record start time as BCD.
     */
    private void talkbackRecord(JSONArray sensorDatas, ByteBuf buf) {
        buf.writeByte(0xE7);
        buf.writeByte(0x14);
        TalkbackRecord talkbackRecord = sensorDatas.getJSONObject(0).toJavaObject(TalkbackRecord.class);
        String mobile = StringUtil.getSimcard(talkbackRecord.getSimcardNumber(), false);
        buf.writeBytes(CoderUtil.stringToBcd(mobile));
        String riskNumber = talkbackRecord.getRiskNumber();
        // A risk number shorter than 14 characters is replaced by what substringLast takes from
        // the normalized SIM number with 14.
        if (riskNumber.length() < 14) riskNumber = StringUtil.substringLast(mobile, 14);
        buf.writeBytes(CoderUtil.stringToBcd(riskNumber));
        buf.writeByte(talkbackRecord.getRecordNumber());
        buf.writeBytes(CoderUtil.stringToBcd(talkbackRecord.getRecordStartTime()));
    }

    // 外设升级
    private void UpgradesPeripherals(JSONArray sensorDatas, ByteBuf buf) {
        PeripheralsUpgrades upgrades = sensorDatas.getJSONObject(0).toJavaObject(PeripheralsUpgrades.class);
        buf.writeByte(upgrades.getId());
        buf.writeShort(upgrades.getLen());
        buf.writeByte(upgrades.getControl());
        switch (upgrades.getControl()) {
            case 0x02:
                buf.writeShort(upgrades.getAllPage());
                buf.writeShort(upgrades.getSum());
                buf.writeShort(upgrades.getDataLen());
                buf.writeBytes(upgrades.getData());
                break;
            case 0x03:
                buf.writeInt(upgrades.getAllByte().intValue());
                buf.writeInt(upgrades.getUpCheckCode().intValue());
                buf.writeByte(upgrades.getXorCheckCode());
                break;
        }
    }

    /**
     * Each entry adds four single bytes; sum is the array size passed by getBuf.
     */
    private void peripheralPolling(int sum, JSONArray sensorDatas, ByteBuf buf) {
        //　下发外设轮询
        for (int i = 0; i < sum; i++) {
            SensorParam param = sensorDatas.getJSONObject(i).toJavaObject(SensorParam.class);
            buf.writeByte(param.getPeripheralID());
            buf.writeByte(param.getPeripheralMsgLen());
            buf.writeByte(param.getPollingTime());
            buf.writeByte(param.getDataMsgLen());
        }
    }

    /**
     * Each entry writes its sensorID byte; only the listed IDs get a calibration table after it,
     * and any other ID emits that byte alone.
     */
    private void sensorDemarcate(int sum, JSONArray sensorDatas, ByteBuf buf) {
        for (int i = 0; i < sum; i++) {
            JSONObject sensorData = sensorDatas.getJSONObject(i);
            Integer sensorId = sensorData.getInteger("sensorID");
            buf.writeByte(sensorId);
            switch (sensorId) {
                // 油量传感器
                case 0x41:
                case 0x42:
                case 0x43:
                case 0x44:
                case 0x47:
                case 0x48:
                case 0x49:
                case 0x4A:
                case 0x4B:
                case 0x4C:
                case 0x4D:
                case 0x70:
                case 0x71:
                    oilSensorDemarcate(sensorData, buf);
                    break;
            }
        }
    }

    /**
     * sensorSum is written as the point count and drives the loop, so demarcates must hold at
     * least that many entries; each point is two four-byte ints, height then surplus, and
     * getIntValue writes 0 for a missing field.
     */
    private void oilSensorDemarcate(JSONObject sensorData, ByteBuf buf) {
        Integer sensorSum = sensorData.getInteger("sensorSum");
        buf.writeByte(sensorSum);
        JSONArray oilDemarcates = sensorData.getJSONArray("demarcates");
        for (int i = 0; i < sensorSum; i++) {
            JSONObject oilDemarcate = oilDemarcates.getJSONObject(i);
            buf.writeInt(oilDemarcate.getIntValue("height"));
            buf.writeInt(oilDemarcate.getIntValue("surplus"));
        }
    }

    /**
     * Each entry is ten bytes: sensor ID, the constant 0x08, which equals the eight bytes of the
     * four shorts that follow, then address, baud rate, parity and a last short that is 0 when
     * "keep" is absent.
     */
    private void setTransmission(JSONArray sensorDatas, ByteBuf buf) {
        sensorDatas.forEach(param -> {
            JSONObject sensorData = (JSONObject) param;
            buf.writeByte(sensorData.getInteger("sensorId"));
            buf.writeByte(0x08);
            buf.writeShort(sensorData.getInteger("peripheralAddress"));
            buf.writeShort(sensorData.getInteger("baudRate"));
            buf.writeShort(sensorData.getInteger("evenOddCheck"));
            if (sensorData.containsKey("keep"))
                buf.writeShort(sensorData.getInteger("keep"));
            else
                buf.writeShort(0);
        });
    }

    /**
     * The returned count covers everything written here, starting with the control byte. Control 1
     * with type 0 writes 1+1+18+1+n+1+3 = 25+n bytes for an n-byte GBK name, e.g. a 6-byte name
     * gives 31; any other type stops after the 18-byte number at 20. Control 2 writes 1+18+2 = 21,
     * control 4 writes just 1, and any other control writes nothing and returns 0.
     */
    private int encodeFingerprint(ByteBuf body, JSONArray sensorDatas) {
        // 编码指纹数据
        JSONObject data = sensorDatas.getJSONObject(0);
        int len = 0;
        int control = data.getIntValue("control");
        switch (control) {
            case 1:
                body.writeByte(control);
                int type = data.getIntValue("type");
                body.writeByte(type);
                body.writeBytes(CoderUtil.asciioPreBytesByLen(data.getString("number"), 18));
                if (type == 0) {
                    byte[] name = CoderUtil.GBKStringToBytes(data.getString("name"));
                    body.writeByte(name.length);
                    body.writeBytes(name);
                    body.writeByte(data.getIntValue("workStatus"));
                    body.writeBytes(CoderUtil.stringToBcd(data.getString("credentialExpireDate"), 3));
                    return 25 + name.length;
                } else {
                    return 20;
                }
            case 2:
                body.writeByte(control);
                body.writeBytes(CoderUtil.asciioPreBytesByLen(data.getString("number"), 18));
                body.writeShort(data.getIntValue("id"));
                return 21;
            case 3:
                body.writeByte(control);
                List<JSONObject> drivers = data.getList("drivers", JSONObject.class);
                body.writeByte(drivers.size());
                // Starts at 2 for the control and driver-count bytes; each driver then adds
                // 18+1+name+1+3, i.e. 23 plus its name length.
                len = 2;
                for (JSONObject driver : drivers) {
                    body.writeBytes(CoderUtil.asciioPreBytesByLen(driver.getString("number"), 18));
                    byte[] driverName = CoderUtil.GBKStringToBytes(driver.getString("name"));
                    body.writeByte(driverName.length);
                    body.writeBytes(driverName);
                    body.writeByte(driver.getIntValue("workStatus"));
                    body.writeBytes(CoderUtil.stringToBcd(driver.getString("credentialExpireDate"), 3));
                    len += 23 + driverName.length;
                }
                return len;
            case 4:
                body.writeByte(control);
                return 1;
        }
        return 0;
    }

    /**
     * Control 1 writes control, type and the 18-byte number (20 bytes) plus one short per
     * comma-separated feature, so "10,20,30" gives 20+3*2 = 26; control 5 appends the photo bytes,
     * giving 20 plus their length; any other control writes nothing and returns 0.
     */
    private int encodeDriverPhoto(ByteBuf body, JSONArray sensorDatas) {
        // 编码司机照片
        JSONObject data = sensorDatas.getJSONObject(0);
        int control = data.getIntValue("control");
        switch (control) {
            case 1:
                body.writeByte(control);
                body.writeByte(data.getIntValue("type"));
                body.writeBytes(CoderUtil.asciioPreBytesByLen(data.getString("number"), 18));
                String features = data.getString("data");
                Iterable<String> split = Splitter.on(',').split(features);
                int len = 0;
                for (String s : split) {
                    // Each feature must parse as an int, else parseInt throws; writeShort keeps
                    // only its low 16 bits.
                    body.writeShort(Integer.parseInt(s));
                    len++;
                }
                return 20 + len * 2;
            case 5:
                body.writeByte(control);
                body.writeByte(data.getIntValue("type"));
                body.writeBytes(CoderUtil.asciioPreBytesByLen(data.getString("number"), 18));
                byte[] photo = data.getBytes("photo");
                body.writeBytes(photo);
                return 20 + photo.length;
        }
        return 0;
    }

}
