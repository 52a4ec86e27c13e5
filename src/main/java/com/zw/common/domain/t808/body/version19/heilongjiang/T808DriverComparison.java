/*
 * Message body for a driver face comparison: alarm sign, certification id, comparison type, face
 * id, result, similarity and the location at that time.
 */
package com.zw.common.domain.t808.body.version19.heilongjiang;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.adas.AlarmSign;
import com.zw.common.domain.t808.body.T808GpsInfo;

import lombok.Data;

@Data
public class T808DriverComparison implements T808MsgBody {
    private AlarmSign alarmSign;
    private String certificationId;
    private Integer compareType;
    private String faceId;
    private Integer result;
    private Integer similarity;
    private T808GpsInfo gpsInfo;
}
