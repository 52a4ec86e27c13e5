/*
 * Media answer body: the answered serial number, the media ID and a sum count.
 */
package com.zw.common.domain.t808.body.version11;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class MultimediaAck11 implements T808MsgBody {
    private Integer msgSNACK;
    private Integer ID;
    private Integer sum;
}
