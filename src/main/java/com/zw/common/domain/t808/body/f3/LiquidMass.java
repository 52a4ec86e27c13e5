/*
 * Lombok holder for a liquid level block: header fields, AD height, two temperatures as Longs,
 * added and removed amounts, capacity, percentage and height.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class LiquidMass {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer important;
    private Integer adHeight;
    private Long oilTem;
    private Long envTem;
    private Double add;
    private Double del;
    private Double capacity;
    private Double percentage;
    private Double height;
}
