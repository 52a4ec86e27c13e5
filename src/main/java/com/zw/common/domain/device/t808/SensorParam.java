/*
 * Lombok data holder for one peripheral sensor's id, message lengths and polling time.
 */
package com.zw.common.domain.device.t808;

import lombok.Data;

@Data
public class SensorParam {
    private Integer peripheralID;
    private Integer peripheralMsgLen;
    private Integer pollingTime;
    private Integer dataMsgLen;
}
