/*
 * Plain holder pairing a forwarding platform's id with its 809 protocol type.
 */
package com.zw.common.domain.t808;

import lombok.Data;

/**
 * 809转发平台
 */
@Data
public class T809Plat {
    private String platformId;
    /**
     * 809协议类型
     */
    private String protocolType;
}
