/*
 * Builds the server-time answer body from the time string's digits, packed into 6 BCD bytes.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.ServerTimeRsp;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 查询服务器时间应答(0x8004)
 */
public class EnServerTimeRsp extends T808EnCodeBody {

    private final ServerTimeRsp rsp;

    public EnServerTimeRsp(ServerTimeRsp rsp) {
        this.rsp = rsp;
    }

    @Override
    public ByteBuf getBuf() {
        // UTC时间 BCD[6] yyMMddHHmmss (只取数字, 4位年份时取后12位)
        String time = rsp.getTime() == null ? "" : rsp.getTime().replaceAll("\\D", "");
        // Non-digits are stripped first, so a value shaped like yy-MM-dd HH:mm:ss reduces to 12
        // digits, one BCD byte per pair; a null time is treated as an empty string.
        return Unpooled.wrappedBuffer(CoderUtil.stringToBcd(time, 6));
    }
}
