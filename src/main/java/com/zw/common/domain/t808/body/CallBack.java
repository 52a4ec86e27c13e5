/*
 * Body of the 0x8400 callback command; WebServerHandler parses web data into it.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 电话回拨(0x8400)
 */
@Data
public class CallBack implements T808MsgBody {
    /**
     * 标志: 0 普通通话, 1 监听
     */
    private int flag;
    private String phone;
}
