/*
 * Envelope for web-side messages: a MsgDesc header plus a payload of any type.
 */
package com.zw.common.domain.message;

import lombok.Data;

/**
 * 平台(web端)消息
 */
@Data
public class Message {
    private MsgDesc desc;
    private Object data;
}
