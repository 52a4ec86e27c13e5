/*
 * Encodes a file upload command. It writes the server address, port, user, password and path, then
 * reuses the resource list query encoder for the shared middle fields, and ends with the condition
 * byte.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.video.FileUpload;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 文件上传指令(0x9206)
 */
public class EnFileUpload extends T808EnCodeBody {

    private final FileUpload upload;

    public EnFileUpload(FileUpload upload) {
        this.upload = upload;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        CoderUtil.writeLengthGBKString(body, upload.getIp());
        body.writeShort(upload.getPort());
        CoderUtil.writeLengthGBKString(body, upload.getUser());
        CoderUtil.writeLengthGBKString(body, upload.getPassword());
        CoderUtil.writeLengthGBKString(body, upload.getPath());
        // 通道 ~ 存储位置同0x9205
        ByteBuf query = new EnResourceListQuery(upload).getBuf();
        body.writeBytes(query);
        // writeBytes copies the query bytes into body, so the temporary buffer can be released
        // right after.
        query.release();
        body.writeByte(upload.getCondition());
        return body;
    }
}
