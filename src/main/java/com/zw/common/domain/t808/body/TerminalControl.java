package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 终端控制(0x8105)
 */
@Data
public class TerminalControl implements T808MsgBody {
    /**
     * 命令字
     */
    private int command;
    /**
     * 命令参数, 各参数以半角分号分隔
     */
    private String param;
}
