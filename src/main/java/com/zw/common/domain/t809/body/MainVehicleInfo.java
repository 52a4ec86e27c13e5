/*
 * Vehicle plate and color plus a typed, length-tagged payload held as an untyped Object.
 */
package com.zw.common.domain.t809.body;

import lombok.Data;

@Data
public class MainVehicleInfo {
    private String vehicleNo;
    private Integer vehicleColor;
    private Integer dataType;
    private Integer dataLength;
    private Object data;
}
