/*
 * Lombok data holder linking a SIM card and risk number to a numbered recording.
 */
package com.zw.common.domain.device.t808;

import lombok.Data;

@Data
public class TalkbackRecord {
    private String simcardNumber;
    private String riskNumber;
    private Integer recordNumber;
    private String recordStartTime;
}
