/*
 * Lombok holder for a working-hours block: header fields, inspection method, working position,
 * continue time, check data and wave value.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class WorkHourSensor {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer workInspectionMethod;
    private Integer workingPosition;
    private Long continueTime;
    private Double checkData;
    private Double waveValue;
}
