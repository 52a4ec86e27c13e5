/*
 * Lombok data holder for location mode, count and timing settings, with times kept as strings.
 */
package com.zw.common.domain.f3Standby;

import lombok.Data;

@Data
public class StationParam {
    private Integer locationPattern;
    private Integer locationNumber;
    private String requiteTime;
    private Integer locationTimeNum;
    private String locationTime;
}
