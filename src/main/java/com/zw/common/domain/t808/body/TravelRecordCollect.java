package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 行驶记录数据采集命令(0x8700)
 */
@Data
public class TravelRecordCollect implements T808MsgBody {
    /**
     * 命令字
     */
    private int command;
    /**
     * 数据块, 可为空
     */
    private byte[] data;
}
