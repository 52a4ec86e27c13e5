/*
 * Encodes the platform general reply as a 5-byte body: a 2-byte reply serial number, a 2-byte
 * answered message ID and a 1-byte result.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 平台通用应答(0x8001)
 */
public class EnPlantGeAck extends T808EnCodeBody {

    private final PlantGeAck ack;

    public EnPlantGeAck(PlantGeAck ack) {
        this.ack = ack;
    }

    @Override
    public ByteBuf getBuf() {
        // The capacity matches the 2 + 2 + 1 bytes written.
        ByteBuf body = Unpooled.buffer(5);
        // 应答流水号
        body.writeShort(ack.getMsgSNACK());
        // 应答ID
        body.writeShort(ack.getMsgIDACK());
        // 结果: 0 成功/确认, 1 失败, 2 消息有误, 3 不支持, 4 报警处理确认
        body.writeByte(ack.getRegRet());
        return body;
    }
}
