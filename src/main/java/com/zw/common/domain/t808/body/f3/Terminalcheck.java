/*
 * Lombok holder for a terminal check block: header fields, alarm flag, air pressure, voltage and
 * ACC validity, state, location precision, vh and vl, start and stop values, pulMilMode, reserved
 * bytes and firmware version.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class Terminalcheck {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer alarmSign;
    private Long airPressure;
    private Integer voltageValid;
    private Integer accValid;
    private Integer state;
    private Double locationPrecision;
    private Double vh;
    private Double vl;
    private Double startValue;
    private Double stopValue;
    private Integer pulMilMode;
    private byte[] keep;
    private Integer firmwareVersion;
}
