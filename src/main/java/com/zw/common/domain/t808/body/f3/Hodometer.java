/*
 * Lombok holder for a statistics block. After the common id, len, unusual and content fields come
 * the phase, number and string start time, the durations and mileage, idling count and time, and
 * three oil figures. It ends with speed-up, slow-down, wheel, brake and clutch counts and a
 * reserved string.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class Hodometer {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer hodometerphase;
    private Long hodometerNumber;
    private String startTime;
    private Integer hodometerDuration;
    private Integer runDuration;
    private Double runMileage;
    private Integer idlingCount;
    private Integer idlingTime;
    private Double allOilMouse;
    private Double runOilMouse;
    private Double idlingOilMouse;
    private Integer speedUpCount;
    private Integer speedCutCount;
    private Integer wheelCount;
    private Integer brakeCount;
    private Integer clutchCount;
    private String reserve;
}
