/*
 * Lombok holder for a WiFi block: header fields, parameter and terminal versions, electricity,
 * csq, an access-point count and the WiFiMsg list.
 */
package com.zw.common.domain.t808.body.f3;

import com.zw.common.domain.t808.body.WiFiMsg;
import java.util.List;

import lombok.Data;

@Data
public class WifisData {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer paramVersion;
    private String terminalVersion;
    private Integer electricity;
    private Integer csq;
    private Integer count;
    private List<WiFiMsg> wiFiMsg;
}
