/*
 * Lombok data holder for one device instruction: message id, serial number, protocol, monitor, the
 * isUp flag and the instruction text.
 */
package com.zw.common.domain.instruct;

import lombok.Data;

@Data
public class DeviceInstruct {
    private Integer msgId;
    private String onlineNum;
    private Integer msgSn;
    private Integer protocol;
    private String monitorId;
    private String monitorName;
    private Integer isUp;
    private String instruct;
}
