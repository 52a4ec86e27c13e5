/*
 * Lombok holder of one peripheral upgrade item: paging counters, a data chunk, a total byte count
 * and two check codes.
 */
package com.zw.common.domain.t808.f3;

import lombok.Data;

@Data
public class PeripheralsUpgrades {
    private Integer id;
    private Integer len;
    private Integer control;
    private Integer allPage;
    private Integer sum;
    private Integer dataLen;
    private byte[] data;
    private Long allByte;
    private Long upCheckCode;
    private Integer xorCheckCode;
}
