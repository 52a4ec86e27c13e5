/*
 * Holds a result code and a session ID as nullable Integers.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

@Data
public class DownLoadMsgStartUpAck {
    private Integer result;
    private Integer sessionId;
}
