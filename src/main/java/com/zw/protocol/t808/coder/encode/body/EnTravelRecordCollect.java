/*
 * Builds the travel record collection command body (0x8700) as a command byte followed by an
 * optional data block.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.TravelRecordCollect;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 行驶记录数据采集命令(0x8700)
 */
public class EnTravelRecordCollect extends T808EnCodeBody {

    private final TravelRecordCollect collect;

    public EnTravelRecordCollect(TravelRecordCollect collect) {
        this.collect = collect;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(collect.getCommand());
        // Null data leaves a one-byte body; otherwise the bytes follow with no length prefix.
        if (collect.getData() != null) {
            body.writeBytes(collect.getData());
        }
        return body;
    }
}
