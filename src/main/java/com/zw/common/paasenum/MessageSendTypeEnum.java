/*
 * Storage send types whose Integer codes, 1 and 2, are read through the public final value field.
 */
package com.zw.common.paasenum;

/**
 * 存储消息发送类型
 */
public enum MessageSendTypeEnum {
    /**
     * 发送至动态安全管理系统并存储
     */
    TO_ACTIVE_SAFETY(1),
    /**
     * 发送至动态安全管理系统不存储
     */
    TO_ACTIVE_SAFETY_NO_STORGE(2);

    public final Integer value;

    MessageSendTypeEnum(Integer value) {
        this.value = value;
    }
}
