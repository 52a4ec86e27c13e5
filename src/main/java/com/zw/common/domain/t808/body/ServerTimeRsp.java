/*
 * Message body carrying the server time as a string.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class ServerTimeRsp implements T808MsgBody {
    private String time;
}
