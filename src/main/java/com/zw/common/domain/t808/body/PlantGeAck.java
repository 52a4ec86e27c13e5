/*
 * General answer body: the answered serial number, the answered message id and a result code.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class PlantGeAck implements T808MsgBody {
    private Integer msgSNACK;
    private Integer msgIDACK;
    private Integer regRet;
}
