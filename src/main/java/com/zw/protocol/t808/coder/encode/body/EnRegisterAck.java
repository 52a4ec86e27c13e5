/*
 * Builds the terminal registration reply body (0x8100): the answered serial as a WORD, then the
 * result byte, then the GBK auth code, but only when registration succeeded.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.RegisterAck;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 终端注册应答(0x8100)
 */
public class EnRegisterAck extends T808EnCodeBody {

    private final RegisterAck ack;

    public EnRegisterAck(RegisterAck ack) {
        this.ack = ack;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        // 应答流水号
        body.writeShort(ack.getMsgSNACK());
        // 结果: 0 成功, 1 车辆已被注册, 2 数据库中无该车辆, 3 终端已被注册, 4 数据库中无该终端
        body.writeByte(ack.getRegRet());
        // 鉴权码(仅成功时)
        if (ack.getRegRet() == 0 && ack.getAuthCode() != null) {
            // The auth code has no length prefix and runs to the end of the body; a result of 0
            // with a null code sends only the three leading bytes.
            body.writeBytes(CoderUtil.GBKStringToBytes(ack.getAuthCode()));
        }
        return body;
    }
}
