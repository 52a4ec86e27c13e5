package com.zw.common.domain.t808;

import java.io.Serializable;

/**
 * 808消息体
 */
public interface T808MsgBody extends Serializable {
}
