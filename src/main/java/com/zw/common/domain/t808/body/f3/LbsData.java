/*
 * Lombok holder for a cell-location block: the common header fields, version, frequency, pattern,
 * timing and status, then a count and the list of LbsMsg station readings.
 */
package com.zw.common.domain.t808.body.f3;

import com.zw.common.domain.t808.body.LbsMsg;
import java.util.List;

import lombok.Data;

@Data
public class LbsData {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer version;
    private Long frequency;
    private Integer pattern;
    private Integer timeCount;
    private String startTime;
    private Integer status;
    private Integer count;
    private List<LbsMsg> lbsMsg;
}
