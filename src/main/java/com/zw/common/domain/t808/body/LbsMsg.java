/*
 * Lombok holder for one cell-station reading: MCC, MNC, LAC and CI identify the cell, and the rest
 * are channel, signal and timing values.
 */
package com.zw.common.domain.t808.body;

import lombok.Data;

@Data
public class LbsMsg {
    private Integer MCC;
    private Integer MNC;
    private Integer LAC;
    private Integer CI;
    private Integer channelNum;
    private Integer stationNum;
    private Integer dbm;
    private Integer c1;
    private Integer c2;
    private Integer power;
    private Integer minLevel;
    private Integer tch;
    private Integer ta;
    private Integer rxqsub;
    private Integer rxqfull;
}
