/*
 * Lombok holder for one WiFi access point: its MAC as text and its signal strength.
 */
package com.zw.common.domain.t808.body;

import lombok.Data;

@Data
public class WiFiMsg {
    private String mac;
    private Integer rssi;
}
