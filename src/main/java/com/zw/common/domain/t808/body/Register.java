/*
 * Registration body: province and city ids, venderName, deviceType, deviceImei, plate color and
 * plate license.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class Register implements T808MsgBody {
    private Integer provinceId;
    private Integer cityId;
    private String venderName;
    private String deviceType;
    private String deviceImei;
    private Integer plateColor;
    private String plateLicense;
}
