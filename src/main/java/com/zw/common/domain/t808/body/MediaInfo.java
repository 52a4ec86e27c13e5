/*
 * Lombok holder for one media item: SIM card, alarm flag, time, media type, serial number and
 * reserved field.
 */
package com.zw.common.domain.t808.body;

import lombok.Data;

@Data
public class MediaInfo {
    private String simcardNumber;
    private Integer alarmIdent;
    private String time;
    private Integer multiType;
    private Integer serialNumber;
    private Integer reserve;
}
