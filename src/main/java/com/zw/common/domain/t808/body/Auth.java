/*
 * Message body holding a single authentication code.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class Auth implements T808MsgBody {
    private String authCode;
}
