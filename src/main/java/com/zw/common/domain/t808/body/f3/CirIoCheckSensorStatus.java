/*
 * Wraps one IO status word as a Long for the IO check sensor's list.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class CirIoCheckSensorStatus {
    private Long ioStatus;
}
