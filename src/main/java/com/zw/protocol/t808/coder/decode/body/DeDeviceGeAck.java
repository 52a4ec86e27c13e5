/*
 * Decodes either a terminal general reply or a file-upload-complete notice into one DeviceGeAck.
 * Both carry a serial number and a result byte, and only 0x0001 carries the answered message ID
 * between them.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 终端通用应答(0x0001), 文件上传完成通知(0x1206)
 */
public class DeDeviceGeAck extends AbstractDeCodeBody {

    private final DeviceGeAck geAck = new DeviceGeAck();

    public DeDeviceGeAck(ByteBuf in, int msgId) {
        // 应答流水号
        geAck.setMsgSNACK(CoderUtil.getShort(in));
        // For any other msgId, answerIDACK stays unset and the result byte follows the serial
        // number directly.
        if (msgId == 0x0001) {
            // 应答ID
            geAck.setAnswerIDACK(CoderUtil.getShort(in));
        }
        // 结果
        geAck.setResult(CoderUtil.getByte(in));
    }

    @Override
    public T808MsgBody getBody() {
        return geAck;
    }
}
