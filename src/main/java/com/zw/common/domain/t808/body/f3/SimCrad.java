/*
 * Lombok holder for a SIM card block: header fields, daily and monthly usage, traffic state, the
 * ICCID, IMSI and IMEI strings, and the correction, warning and threshold values as doubles.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class SimCrad {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Double dayRealValue;
    private Double monthRealValue;
    private Long trafficState;
    private String iccid;
    private String imsi;
    private String imei;
    private Double correctionCoefficient;
    private Double forewarningCoefficient;
    private Double monthThresholdValue;
    private Double dayThresholdValue;
    private Double hourThresholdValue;
}
