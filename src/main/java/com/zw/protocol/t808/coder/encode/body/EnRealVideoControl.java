/*
 * Encodes a real-time audio/video transmission control body as four single bytes, in this order:
 * channel, control, close type and stream type.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.RealVideoControl;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 音视频实时传输控制(0x9102)
 */
public class EnRealVideoControl extends T808EnCodeBody {

    private final RealVideoControl control;

    public EnRealVideoControl(RealVideoControl control) {
        this.control = control;
    }

    @Override
    public ByteBuf getBuf() {
        // Capacity 4 matches the four bytes written.
        ByteBuf body = Unpooled.buffer(4);
        body.writeByte(control.getChannel());
        body.writeByte(control.getControl());
        body.writeByte(control.getCloseType());
        body.writeByte(control.getStreamType());
        return body;
    }
}
