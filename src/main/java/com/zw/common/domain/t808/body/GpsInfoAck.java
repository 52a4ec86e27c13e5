/*
 * Message body pairing an answer serial number with a parsed location point.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class GpsInfoAck implements T808MsgBody {
    /**
     * 应答流水号
     */
    private Integer msgSNACK;
    private T808GpsInfo gpsInfo;
}
