/*
 * Builds the resource list query body (0x9205): a channel byte, start and end times as 6-byte BCD,
 * the alarm value as a QWORD, then the resource, stream and storage type bytes.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.ResourceListQuery;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 查询资源列表(0x9205)
 */
public class EnResourceListQuery extends T808EnCodeBody {

    private final ResourceListQuery query;

    public EnResourceListQuery(ResourceListQuery query) {
        this.query = query;
    }

    @Override
    public ByteBuf getBuf() {
        // Capacity 24 = 1 + 6 + 6 + 8 + 1 + 1 + 1, the exact body size.
        ByteBuf body = Unpooled.buffer(24);
        body.writeByte(query.getChannel());
        // The time strings go through stringToBcd with a 6-byte width, two digits per byte.
        body.writeBytes(CoderUtil.stringToBcd(query.getStartTime(), 6));
        body.writeBytes(CoderUtil.stringToBcd(query.getEndTime(), 6));
        body.writeLong(query.getAlarm());
        body.writeByte(query.getResourceType());
        body.writeByte(query.getStreamType());
        body.writeByte(query.getStorageType());
        return body;
    }
}
