/*
 * Encodes the terminal-control body as one command byte followed by the command parameter as GBK
 * bytes.
 */
package com.zw.protocol.t808.coder.encode.body;

import com.zw.common.domain.t808.body.TerminalControl;
import com.zw.common.utils.CoderUtil;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 终端控制(0x8105)
 */
public class EnTerminalControl extends T808EnCodeBody {

    private final TerminalControl control;

    public EnTerminalControl(TerminalControl control) {
        this.control = control;
    }

    @Override
    public ByteBuf getBuf() {
        // Created without a size, so the buffer grows to fit any parameter length.
        ByteBuf body = Unpooled.buffer();
        // writeByte keeps only the low 8 bits of the command.
        body.writeByte(control.getCommand());
        // 命令参数(有时)
        body.writeBytes(CoderUtil.GBKStringToBytes(control.getParam()));
        return body;
    }
}
