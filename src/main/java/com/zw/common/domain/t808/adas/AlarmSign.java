/*
 * Alarm identification fields for attachments, with a default alarm id built by concatenating
 * strings.
 */
package com.zw.common.domain.t808.adas;

import com.alibaba.fastjson2.annotation.JSONField;

import lombok.Data;

@Data
public class AlarmSign {
    private String id;
    private String time;
    private Integer serialNumber;
    private Integer count;
    private String alarmId;
    private Integer alarmType;
    private Integer reserve;
    private Integer channel;
    private Integer mediaType;
    private Integer fileDataLen;

    /**
     * 默认报警ID: 终端ID + 时间 + 序号
     */
    @JSONField(serialize = false)
    public String getDefaultAlarmId() {
        // Concatenates with no separators, so id "ab", time "12" and serial 3 give "ab123". Null
        // parts appear as the text "null".
        return id + time + serialNumber;
    }

    /**
     * 默认报警ID: 附带报警信息ID
     */
    public String getDefaultAlarmId(WarningInfo info) {
        // Appends "_" and the warning's warnId. A null info throws NullPointerException.
        return getDefaultAlarmId() + "_" + info.getWarnId();
    }
}
