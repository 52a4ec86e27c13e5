/*
 * Lombok holder for a fuel consumption block: header fields, total and instant consumption, oil
 * temperature and a time delta.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class OilExpend {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Double allExpend;
    private Double oilTem;
    private Double momentExpend;
    private Double deltaTime;
}
