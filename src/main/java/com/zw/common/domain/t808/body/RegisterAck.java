/*
 * Registration answer body: the answered serial number, a result code and the authentication code.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class RegisterAck implements T808MsgBody {
    private Integer msgSNACK;
    private Integer regRet;
    private String authCode;
}
