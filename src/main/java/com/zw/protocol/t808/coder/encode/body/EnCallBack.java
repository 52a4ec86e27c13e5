/*
 * Encodes a phone callback body as a flag byte followed by the phone number in GBK.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.CallBack;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 电话回拨(0x8400)
 */
public class EnCallBack extends T808EnCodeBody {

    private final CallBack callBack;

    public EnCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(callBack.getFlag());
        // The number has no length prefix or padding and simply runs to the end of the body. The
        // growable buffer fits any length.
        body.writeBytes(CoderUtil.GBKStringToBytes(callBack.getPhone()));
        return body;
    }
}
