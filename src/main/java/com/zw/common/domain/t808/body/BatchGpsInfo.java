/*
 * Message body for a batch of location points: a type, a count and the list of parsed points.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;
import java.util.List;

import lombok.Data;

@Data
public class BatchGpsInfo implements T808MsgBody {
    private Integer type;
    private Integer sum;
    private List<T808GpsInfo> gpsInfos;
}
