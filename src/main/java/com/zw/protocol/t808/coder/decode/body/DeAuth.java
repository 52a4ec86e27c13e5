/*
 * Decodes the terminal authentication body into an Auth object. The version2019 flag picks the
 * layout: either a code with a 1-byte length prefix, or a code that fills the whole remaining
 * body.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.Auth;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 终端鉴权(0x0102)
 */
public class DeAuth extends AbstractDeCodeBody {

    private final Auth auth = new Auth();

    /**
     * @param version2019 消息头为2019版格式: 鉴权码长度 BYTE + 鉴权码 + IMEI[15] + 软件版本号[20]
     */
    public DeAuth(ByteBuf in, boolean version2019) {
        if (version2019) {
            // The length byte is capped by the bytes left, so a declared length of 12 with only 8
            // bytes remaining reads 8 bytes.
            int len = Math.min(CoderUtil.getByte(in), in.readableBytes());
            auth.setAuthCode(CoderUtil.getGBKString(in, len));
        } else {
            auth.setAuthCode(CoderUtil.getGBKString(in, in.readableBytes()));
        }
    }

    @Override
    public T808MsgBody getBody() {
        return auth;
    }
}
