/*
 * Lombok holder for a temperature block: header fields plus temperature, outTime and highLow.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class TemphumiditySensor {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer importent;
    private Double temperature;
    private Long outTime;
    private Integer highLow;
}
