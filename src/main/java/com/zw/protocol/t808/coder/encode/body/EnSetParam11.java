/*
 * Builds the set-terminal-parameters body (0x8103): a count byte, then for each JSON item a DWORD
 * id and a length-prefixed value. getBuf walks the items in order. The base-station id 0xF308 goes
 * through writeStationParam as a fixed 15-byte block. Every other id goes through writeValue,
 * which writes a 1, 2, 4 or 8-byte number when toNumber accepts the value, and GBK text or raw
 * bytes otherwise.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.f3Standby.StationParam;
import com.zw.common.domain.t808.body.version11.SetParam11;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.math.BigDecimal;

/**
 * 设置终端参数(0x8103)
 */
public class EnSetParam11 extends T808EnCodeBody {

    /**
     * 基站定位参数ID
     */
    private static final int STATION_PARAM_ID = 0xF308;

    private final SetParam11 setParam;

    public EnSetParam11(SetParam11 setParam) {
        this.setParam = setParam;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        // A null item list encodes as zero items rather than failing.
        JSONArray items = setParam.getParamItems() == null ? new JSONArray() : setParam.getParamItems();
        // 参数总数
        body.writeByte(setParam.getParametersCount() == null ? items.size() : setParam.getParametersCount());
        // The count byte above is the explicit parametersCount when one is set, so it can differ
        // from the number of items this loop writes.
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            // A missing paramId reads as 0; paramLength may be null and only matters for numeric
            // values.
            long paramId = item.getLongValue("paramId");
            Integer paramLength = item.getInteger("paramLength");
            Object value = item.get("paramValue");
            // Only the low 32 bits of the id are written as the DWORD.
            body.writeInt((int) paramId);
            if (paramId == STATION_PARAM_ID) {
                // The length byte 15 = 1 + 4 + 3 + 1 + 6 matches the fields that writeStationParam
                // writes.
                body.writeByte(15);
                writeStationParam(body, value);
            } else {
                writeValue(body, paramLength, value);
            }
        }
        return body;
    }

    /**
     * 数值按参数长度(1/2/4/8)写入, 其余按GBK字符串写入
     */
    private void writeValue(ByteBuf body, Integer paramLength, Object value) {
        // A missing length counts as 0, which sends the value down the text path.
        int len = paramLength == null ? 0 : paramLength;
        // Only lengths 1, 2, 4 and 8 try a numeric parse; e.g. length 4 with "300" writes 04 then
        // 00 00 01 2C.
        Long number = len == 1 || len == 2 || len == 4 || len == 8 ? toNumber(value) : null;
        if (number != null) {
            body.writeByte(len);
            switch (len) {
                case 1:
                    // writeByte and writeShort keep only the low 8 or 16 bits, so 300 at length 1
                    // goes out as 0x2C.
                    body.writeByte(number.intValue());
                    break;
                case 2:
                    body.writeShort(number.intValue());
                    break;
                case 4:
                    body.writeInt(number.intValue());
                    break;
                default:
                    body.writeLong(number);
                    break;
            }
            return;
        }
        // Non-numbers and other lengths land here: byte arrays are copied as they are, anything
        // else goes through toString and GBK, and null is sent as the empty string.
        byte[] bytes = value instanceof byte[] ? (byte[]) value
                : CoderUtil.GBKStringToBytes(value == null ? "" : value.toString());
        body.writeByte(bytes.length);
        body.writeBytes(bytes);
    }

    /**
     * 数值参数值, 非数值返回null
     */
    private static Long toNumber(Object value) {
        // A null value counts as 0, so numeric-length items still get their full width.
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Other types, such as byte arrays, are not treated as numbers and fall back to the byte
        // path.
        if (!(value instanceof String)) {
            return null;
        }
        try {
            // BigDecimal accepts decimals and exponents, and longValue drops the fraction: " 12.9
            // " gives 12 and "1e3" gives 1000; unparsable text returns null and is then written as
            // text.
            return new BigDecimal(((String) value).trim()).longValue();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 基站定位参数 15字节: 定位模式 BYTE, 定位数量 DWORD, 上报时间 BCD[3], 定时数量 BYTE, 定时时间 BCD[6]
     */
    private void writeStationParam(ByteBuf body, Object value) {
        // The value may already be a StationParam or JSON-like data from the item, which fastjson2
        // converts.
        StationParam param = value instanceof StationParam ? (StationParam) value
                : JSONObject.from(value).toJavaObject(StationParam.class);
        // Null numeric fields become 0 instead of throwing on unboxing.
        body.writeByte(param.getLocationPattern() == null ? 0 : param.getLocationPattern());
        body.writeInt(param.getLocationNumber() == null ? 0 : param.getLocationNumber());
        body.writeBytes(CoderUtil.stringToBcd(param.getRequiteTime(), 3));
        body.writeByte(param.getLocationTimeNum() == null ? 0 : param.getLocationTimeNum());
        body.writeBytes(CoderUtil.stringToBcd(param.getLocationTime(), 6));
    }
}
