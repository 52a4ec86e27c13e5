/*
 * Lombok holder for a power check block: the common id, len, unusual and content fields, then
 * type, refrigeration and alarm fields, three electricity readings as doubles, communication type,
 * operator and a reserved value.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class ElectricityCheck {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer type;
    private Integer refrigeration;
    private Integer important;
    private Integer alarmSign;
    private Double deviceElectricity;
    private Double drivingElectricity;
    private Double coldStorageElectricity;
    private Integer communicationType;
    private Integer operator;
    private Integer keep;
}
