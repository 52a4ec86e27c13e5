/*
 * Lombok holder for an IO check sensor block: the common id, len, unusual and content fields, the
 * IO counts, and lists of status and abnormal words.
 */
package com.zw.common.domain.t808.body.f3;

import java.util.List;

import lombok.Data;

@Data
public class CirIoCheckSensor {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer important;
    private Integer ioCount;
    private Integer abnormal;
    private Integer ioBitCount;
    private List<CirIoCheckSensorStatus> statusList;
    private List<CirIoCheckSensorAbnormal> abnormalList;
}
