/*
 * Builds the take-photo command body (0x8801): a channel byte, the command and the interval as
 * WORDs, then one byte each for save flag, resolution, quality, brightness, contrast, saturation
 * and chroma.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.TakePhoto;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 摄像头立即拍摄命令(0x8801)
 */
public class EnTakePhoto extends T808EnCodeBody {

    private final TakePhoto photo;

    public EnTakePhoto(TakePhoto photo) {
        this.photo = photo;
    }

    @Override
    public ByteBuf getBuf() {
        // Capacity 12 = 1 + 2 + 2 + 7 single bytes, which is exactly what is written.
        ByteBuf body = Unpooled.buffer(12);
        body.writeByte(photo.getChannel());
        body.writeShort(photo.getCommand());
        body.writeShort(photo.getInterval());
        body.writeByte(photo.getSaveFlag());
        body.writeByte(photo.getResolution());
        body.writeByte(photo.getQuality());
        body.writeByte(photo.getBrightness());
        body.writeByte(photo.getContrast());
        body.writeByte(photo.getSaturation());
        body.writeByte(photo.getChroma());
        return body;
    }
}
