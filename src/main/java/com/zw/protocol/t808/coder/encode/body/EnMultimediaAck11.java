/*
 * Encodes a multimedia upload reply as a 4-byte media ID and a 1-byte retransmission count, with
 * no packet ID list after it.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.version11.MultimediaAck11;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 多媒体数据上传应答(0x8800)
 */
public class EnMultimediaAck11 extends T808EnCodeBody {

    private final MultimediaAck11 ack;

    public EnMultimediaAck11(MultimediaAck11 ack) {
        this.ack = ack;
    }

    @Override
    public ByteBuf getBuf() {
        // Capacity 5 fits the 4-byte ID plus the count byte. A null sum is written as 0.
        ByteBuf body = Unpooled.buffer(5);
        // 多媒体ID
        body.writeInt(ack.getID());
        // 重传包总数(无重传包ID列表)
        body.writeByte(ack.getSum() == null ? 0 : ack.getSum());
        return body;
    }
}
