/*
 * Holds an acknowledged message ID as a Long and a result code.
 */
package com.zw.common.domain.t809.body.module;

import lombok.Data;

@Data
public class UpVehicleAck {
    private Long msgID;
    private Integer result;
}
