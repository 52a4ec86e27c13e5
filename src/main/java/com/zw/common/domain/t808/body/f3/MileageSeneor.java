/*
 * Lombok holder for a mileage sensor block: header fields plus mileage and speed.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class MileageSeneor {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Double mileage;
    private Double speed;
}
