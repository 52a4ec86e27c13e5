/*
 * A decoded or outgoing 808 message made of a header and a body. The raw message bytes and the
 * body bytes are kept alongside, but fastjson leaves them out when serializing.
 */
package com.zw.common.domain.t808;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class T808Message {
    private T808MsgHead msgHead;
    private T808MsgBody msgBody;
    /**
     * 原始报文(转义前, 不含标识位)
     */
    @JSONField(serialize = false)
    private byte[] original;
    /**
     * 消息体(分包时为合并后的完整消息体)
     */
    @JSONField(serialize = false)
    private byte[] originalBody;

    public T808Message(T808MsgHead msgHead, T808MsgBody msgBody) {
        this.msgHead = msgHead;
        this.msgBody = msgBody;
    }
}
