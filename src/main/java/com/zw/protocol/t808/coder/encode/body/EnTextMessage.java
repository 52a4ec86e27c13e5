/*
 * Builds the text message body (0x8300): a flag byte, then a text-type byte only when the device
 * type passes the 2019 check, then the GBK text.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.TextMessage;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.common.utils.JttProtocolTypeEnumUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 文本信息下发(0x8300), 2019版在标志后加文本类型
 */
public class EnTextMessage extends T808EnCodeBody {

    private final TextMessage message;

    private final JttProtocolTypeEnum deviceType;

    public EnTextMessage(TextMessage message, JttProtocolTypeEnum deviceType) {
        this.message = message;
        this.deviceType = deviceType;
    }

    @Override
    public ByteBuf getBuf() {
        ByteBuf body = Unpooled.buffer();
        body.writeByte(message.getFlag());
        // Devices that fail the 2019 check get no type byte, so their text starts right after the
        // flag.
        if (JttProtocolTypeEnumUtil.isCheckVersion2019ByType(deviceType)) {
            body.writeByte(message.getTextType());
        }
        // The text has no length prefix and runs to the end of the body.
        body.writeBytes(CoderUtil.GBKStringToBytes(message.getText()));
        return body;
    }
}
