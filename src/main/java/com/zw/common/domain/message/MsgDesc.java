/*
 * Header carried by Message: message id and type, monitor and device identity, mobile, uuid and
 * send type. The last two fields are for commands that came from an 809 platform.
 */
package com.zw.common.domain.message;

import lombok.Data;

@Data
public class MsgDesc {
    private Integer msgID;
    private Integer messageType;
    private String monitorId;
    private String monitorName;
    private String deviceId;
    private Integer monitorType;
    private String deviceNumber;
    private String mobile;
    private String uuid;
    private Integer sendType;
    /**
     * 下发指令的809平台ID
     */
    private String t809PlatId;
    /**
     * 809平台下发的信息ID(0x9503)
     */
    private Long t809MsgId;
}
