/*
 * Lombok data holder for one warning. It has ids, status, type and level, then readings for
 * different alarm kinds (front vehicle, lane, fatigue, overspeed, load, height, tyres). After
 * those come speed, altitude, two coordinate pairs (originalLatitude/originalLongitude and
 * latitude/longitude), time, vehicle status, media info and an AlarmSign.
 */
package com.zw.common.domain.t808.adas;

import com.zw.common.domain.t808.body.f3.TyreInfo;
import java.util.List;

import lombok.Data;

@Data
public class WarningInfo {
    private Integer sensorId;
    /**
     * AlarmSign.getDefaultAlarmId(WarningInfo) appends this after an underscore, so a null warnId
     * shows up as "null" in that id.
     */
    private Long warnId;
    private Integer status;
    private Integer type;
    private Integer level;
    private Double frontVehicleSpeed;
    private Double frontVehicleDistance;
    private Integer deviationType;
    private Integer roadMarkings;
    private Integer roadMarkingsData;
    private Integer fatigueLevel;
    private Integer keep;
    /**
     * Raw reserved bytes, kept apart from the integer keep field above.
     */
    private byte[] keep2;
    private Integer alarmTime;
    private Integer alarmValue1;
    private Integer alarmValue2;
    private Integer overSpeedType;
    private Integer overSpeedValue;
    private Integer reserveValue;
    private Integer actualLoad;
    private Integer limitedLoad;
    private Integer vehicleHeight;
    private Integer roadHeight;
    private Integer mediaTotal;
    private List<TyreInfo> tyreInfo;
    private Double speed;
    private Integer altitude;
    private Double originalLatitude;
    private Double originalLongitude;
    private Double latitude;
    private Double longitude;
    /**
     * A time kept as an unparsed string.
     */
    private String warmTime;
    private Integer vehicleStatus;
    private String mediaInfo;
    private AlarmSign alarmSign;
}
