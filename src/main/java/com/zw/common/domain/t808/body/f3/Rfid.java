/*
 * RFID block: header fields, a card count and a card list that starts empty rather than null.
 */
package com.zw.common.domain.t808.body.f3;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Rfid {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer count;
    private List<RfidCardInfo> cardInfos = new ArrayList<>();
}
