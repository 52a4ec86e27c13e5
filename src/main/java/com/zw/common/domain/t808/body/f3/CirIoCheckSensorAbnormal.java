/*
 * Wraps one abnormal-state word as a Long for the IO check sensor's list.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class CirIoCheckSensorAbnormal {
    private Long ioAbnormal;
}
