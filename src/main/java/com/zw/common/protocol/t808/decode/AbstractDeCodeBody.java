/*
 * Base for 808 body decoders; each subclass returns its parsed body from getBody.
 */
package com.zw.common.protocol.t808.decode;

import com.zw.common.domain.t808.T808MsgBody;

/**
 * 808消息体解码
 */
public abstract class AbstractDeCodeBody {

    public abstract T808MsgBody getBody();
}
