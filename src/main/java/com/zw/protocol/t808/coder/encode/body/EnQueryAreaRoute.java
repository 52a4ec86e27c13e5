/*
 * Encodes an area or route query as a type byte, a 4-byte ID count and one 4-byte value per ID.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.QueryAreaRoute;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;

/**
 * 查询区域或线路数据(0x8608)
 */
public class EnQueryAreaRoute extends T808EnCodeBody {

    private final QueryAreaRoute query;

    public EnQueryAreaRoute(QueryAreaRoute query) {
        this.query = query;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        // A null ID list is written as a count of 0 with no IDs.
        List<Long> ids = query.getIds() == null ? Collections.emptyList() : query.getIds();
        body.writeByte(query.getType());
        body.writeInt(ids.size());
        // intValue keeps only the low 32 bits of each Long.
        ids.forEach(id -> body.writeInt(id.intValue()));
        return body;
    }
}
