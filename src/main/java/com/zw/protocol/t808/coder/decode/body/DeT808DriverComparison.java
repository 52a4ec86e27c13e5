/*
 * Decodes a driver identity comparison result in this order: result, type, 2-byte similarity, a
 * length-prefixed GBK certificate number and a length-prefixed ASCII face ID. An alarm sign block
 * follows, then a location block that DeBatchGpsInfo.readGpsInfo bounds to 28 bytes.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t808.body.version19.heilongjiang.T808DriverComparison;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * 黑标(2019) 驾驶员身份比对结果上报(0x0706)
 */
public class DeT808DriverComparison extends AbstractDeCodeBody {

    private final T808DriverComparison comparison = new T808DriverComparison();

    /**
     * @param in   消息体(读索引为0)
     * @param body 消息体字节
     */
    public DeT808DriverComparison(ByteBuf in, JttProtocolTypeEnum protocolType, byte[] body) {
        // 比对结果
        comparison.setResult(CoderUtil.getByte(in));
        // 比对类型
        comparison.setCompareType(CoderUtil.getByte(in));
        // 比对相似度
        comparison.setSimilarity(CoderUtil.getShort(in));
        // 驾驶员从业资格证号
        comparison.setCertificationId(CoderUtil.getGBKString(in, CoderUtil.getByte(in)));
        // 比对人脸ID
        comparison.setFaceId(CoderUtil.getASCIIString(in, CoderUtil.getByte(in)));
        // 报警标识号
        AlarmSign alarmSign = new AlarmSign();
        // The alarm sign takes 30 + 6 + 1 + 1 = 38 bytes: a 30-byte BCD id, a 6-byte BCD time, a
        // serial number byte and a count byte.
        alarmSign.setId(CoderUtil.getBcdString(in, 30));
        alarmSign.setTime(CoderUtil.getBCDDate(in, 6));
        alarmSign.setSerialNumber(CoderUtil.getByte(in));
        alarmSign.setCount(CoderUtil.getByte(in));
        // The alarm sign is attached before the location block is read. The location then starts
        // 38 bytes after the face ID and ends 28 bytes later, which is where the reader is left.
        comparison.setAlarmSign(alarmSign);
        // 位置信息汇报(0x0200)消息体, 28字节基本信息
        comparison.setGpsInfo(DeBatchGpsInfo.readGpsInfo(in, in.readerIndex() + 28, protocolType, body));
    }

    @Override
    public T808MsgBody getBody() {
        return comparison;
    }
}
