/*
 * Text-send body. textType defaults to 1 and only matters for the 2019 version, while flag
 * defaults to 0.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 文本信息下发(0x8300)
 */
@Data
public class TextMessage implements T808MsgBody {
    /**
     * 标志
     */
    private int flag;
    /**
     * 文本类型(2019版): 1 通知, 2 服务
     */
    private int textType = 1;
    private String text;
}
