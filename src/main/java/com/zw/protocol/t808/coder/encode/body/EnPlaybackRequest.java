/*
 * Encodes a remote playback request. The real-time video request encoding forms the prefix, and
 * storage type, playback mode, speed and two 6-byte BCD times are appended to it.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.PlaybackRequest;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;

/**
 * 远程录像回放请求(0x9201)
 */
public class EnPlaybackRequest extends T808EnCodeBody {

    private final PlaybackRequest request;

    public EnPlaybackRequest(PlaybackRequest request) {
        this.request = request;
    }

    @Override
    public ByteBuf getBuf() {
        // 服务器地址 ~ 码流类型同0x9101
        ByteBuf body = new EnRealVideoRequest(request).getBuf();
        // These writes go onto the prefix buffer itself, so these fields follow the shared fields,
        // with the start time before the end time.
        body.writeByte(request.getStorageType());
        body.writeByte(request.getPlaybackMode());
        body.writeByte(request.getSpeed());
        body.writeBytes(CoderUtil.stringToBcd(request.getStartTime(), 6));
        body.writeBytes(CoderUtil.stringToBcd(request.getEndTime(), 6));
        return body;
    }
}
