/*
 * Builds the real-time audio/video request body (0x9101) in a fresh Netty buffer. It writes the
 * server IP through CoderUtil.writeLengthGBKString, then the TCP and UDP ports as WORDs, then
 * channel, data type and stream type as single bytes.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.RealVideoRequest;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 实时音视频传输请求(0x9101)
 */
public class EnRealVideoRequest extends T808EnCodeBody {

    private final RealVideoRequest request;

    public EnRealVideoRequest(RealVideoRequest request) {
        this.request = request;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        // The write order is the wire layout; writeShort and writeByte keep only the low 16 and 8
        // bits of each value.
        CoderUtil.writeLengthGBKString(body, request.getIp());
        body.writeShort(request.getTcpPort());
        body.writeShort(request.getUdpPort());
        body.writeByte(request.getChannel());
        body.writeByte(request.getDataType());
        body.writeByte(request.getStreamType());
        return body;
    }
}
