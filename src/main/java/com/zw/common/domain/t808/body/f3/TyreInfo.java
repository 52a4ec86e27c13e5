/*
 * Lombok holder for one tyre: number, alarm, pressure, temperature, electric and reserved values.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class TyreInfo {
    private Integer number;
    private Integer alarm;
    private Double pressure;
    private Double temperature;
    private Integer electric;
    private Integer keep;
}
