/*
 * Message body for an identity recognition result: result, location, similarity value and
 * similarity, type, face id, photo format and raw photo bytes.
 */
package com.zw.common.domain.t808.body.vesionsafety;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.T808GpsInfo;

import lombok.Data;

@Data
public class IdentityDiscern implements T808MsgBody {
    private Integer result;
    private T808GpsInfo gpsInfo;
    private Integer similarityValue;
    private Integer similarity;
    private Integer type;
    private String faceId;
    private Integer format;
    private byte[] photoData;
}
