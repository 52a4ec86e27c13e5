/*
 * Lombok holder for an oil level block: header fields, AD height, oil and environment
 * temperatures, added and removed amounts, oil mass, percentage and height.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class OilMass {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer important;
    private Integer ADHeight;
    private Double oilTem;
    private Double envTem;
    private Double add;
    private Double del;
    private Double oilMass;
    private Double percentage;
    private Double oilHeight;
}
