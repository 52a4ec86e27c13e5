/*
 * Lombok holder for a rotation block: header fields, spin state, direction and speed, plus winch
 * time, counter and rotate time.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class PositiveNegative {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer importent;
    private Integer spinState;
    private Long spinDirection;
    private Long spinSpeed;
    private Double winchTime;
    private Long winchCounter;
    private Long winchRotateTime;
}
