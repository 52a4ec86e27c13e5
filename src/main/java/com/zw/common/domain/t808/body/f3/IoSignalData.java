/*
 * Lombok holder for an IO signal block: the common id, len, unusual and content fields plus four
 * signal values.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class IoSignalData {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer signal0;
    private Integer signal1;
    private Integer signal2;
    private Integer signal3;
}
