/*
 * Lombok holder for an alarm event: warning id, event, level, front-vehicle speed and distance,
 * road-marking fields, a media count, and alarm-sign and media lists.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.adas.AlarmSign;
import java.util.List;

import lombok.Data;

@Data
public class DriveAssistInfo {
    private Long warnId;
    private Long alarmEvent;
    private Integer level;
    private Double frontVehicleSpeed;
    private Double frontVehicleDistance;
    private Integer roadMarkings;
    private Integer roadMarkingsData;
    private Integer mediaCount;
    private List<AlarmSign> alarmSigns;
    private List<MediaInfo> mediaInfo;
}
