/*
 * Lombok holder pairing an alarm type and a media count with lists of alarm signs and media
 * entries.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.adas.AlarmSign;
import java.util.List;

import lombok.Data;

@Data
public class DeadZone {
    private Integer alarmType;
    private Integer mediaCount;
    private List<AlarmSign> alarmSigns;
    private List<MediaInfo> mediaInfo;
}
