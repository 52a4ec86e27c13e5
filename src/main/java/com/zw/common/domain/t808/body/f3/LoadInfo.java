/*
 * Lombok holder for a load sensor block: header fields, unit and status, four reserved items, a
 * count, then load and weight values with three AD readings as doubles.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class LoadInfo {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer important;
    private Integer unit;
    private Integer status;
    private Integer reservedItem1;
    private Integer reservedItem2;
    private Integer reservedItem3;
    private Integer reservedItem4;
    private Integer countNum;
    private Double loadWeight;
    private Double weight;
    private Double weightAd;
    private Double originalAd;
    private Double floatAd;
}
