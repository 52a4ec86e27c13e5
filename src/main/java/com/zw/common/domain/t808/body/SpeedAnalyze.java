/*
 * Lombok holder for speed readings: measured, road and sent speed, an alarm flag and reserved
 * bytes.
 */
package com.zw.common.domain.t808.body;

import lombok.Data;

@Data
public class SpeedAnalyze {
    private Integer alarmSign;
    private Integer speed;
    private Integer roadSpeed;
    private Integer sendSpeed;
    private byte[] keep;
}
