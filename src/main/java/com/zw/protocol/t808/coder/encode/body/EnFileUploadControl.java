/*
 * Serializes the file-upload-control body as 3 bytes: the 2-byte value from getMsgSNACK followed
 * by the 1-byte control code.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.FileUploadControl;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 文件上传控制(0x9207)
 */
public class EnFileUploadControl extends T808EnCodeBody {

    private final FileUploadControl control;

    public EnFileUploadControl(FileUploadControl control) {
        this.control = control;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer(3);
        // writeShort keeps only the low 16 bits of the value.
        body.writeShort(control.getMsgSNACK());
        body.writeByte(control.getControl());
        return body;
    }
}
