/*
 * Decodes a location query reply: a 2-byte reply serial number, then one location report parsed by
 * DeT808GpsInfo. The location decoder gets body.length as its end bound, so it may read from
 * offset 2 up to the end of the body.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.GpsInfoAck;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * 位置信息查询应答(0x0201)
 */
public class DeGpsInfoAck extends AbstractDeCodeBody {

    private final GpsInfoAck gpsInfoAck = new GpsInfoAck();

    /**
     * @param in   消息体(读索引为0)
     * @param body 消息体字节
     */
    public DeGpsInfoAck(ByteBuf in, JttProtocolTypeEnum protocolType, byte[] body) {
        // 应答流水号
        gpsInfoAck.setMsgSNACK(CoderUtil.getShort(in));
        // 位置信息汇报
        gpsInfoAck.setGpsInfo((T808GpsInfo) new DeT808GpsInfo(in, body.length, protocolType, body).getBody());
    }

    @Override
    public T808MsgBody getBody() {
        return gpsInfoAck;
    }
}
