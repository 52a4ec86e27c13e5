/*
 * Base class for 808 body encoders; getBuf returns the encoded body bytes.
 */
package com.zw.protocol.t808.coder.encode;

import io.netty.buffer.ByteBuf;

/**
 * 808消息体编码
 */
public abstract class T808EnCodeBody {

    public abstract ByteBuf getBuf();
}
