/*
 * Encodes a playback control body as channel, control and speed bytes, followed by the drag
 * position as a 6-byte BCD time.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.PlaybackControl;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 远程录像回放控制(0x9202)
 */
public class EnPlaybackControl extends T808EnCodeBody {

    private final PlaybackControl control;

    public EnPlaybackControl(PlaybackControl control) {
        this.control = control;
    }

    @Override
    public ByteBuf getBuf() {
        // Capacity 9 is the 3 single bytes plus the 6 BCD bytes.
        ByteBuf body = Unpooled.buffer(9);
        body.writeByte(control.getChannel());
        body.writeByte(control.getControl());
        body.writeByte(control.getSpeed());
        body.writeBytes(CoderUtil.stringToBcd(control.getDragTime(), 6));
        return body;
    }
}
