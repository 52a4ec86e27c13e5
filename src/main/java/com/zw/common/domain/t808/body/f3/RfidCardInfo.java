/*
 * Lombok holder for one RFID card: its number and four business fields.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.Data;

@Data
public class RfidCardInfo {
    private String number;
    private Integer business1;
    private Integer business2;
    private Integer business3;
    private Integer business4;
}
