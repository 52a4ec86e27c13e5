/*
 * Message body that wraps a single AlarmSign.
 */
package com.zw.common.domain.t808.adas;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class T9028MediaStorage implements T808MsgBody {
    private AlarmSign alarmSign;
}
