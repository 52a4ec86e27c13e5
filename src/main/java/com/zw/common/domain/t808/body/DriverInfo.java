/*
 * Message body for a driver identity report. Every field starts null, and the times stay unparsed
 * strings in the formats noted on each field.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 驾驶员身份信息采集上报(0x0702)
 */
@Data
public class DriverInfo implements T808MsgBody {
    /**
     * 状态: 1 插卡, 2 拔卡
     */
    private Integer status;
    /**
     * 插卡/拔卡时间 yyMMddHHmmss
     */
    private String time;
    /**
     * IC卡读取结果(插卡时)
     */
    private Integer icResult;
    /**
     * Kept as plain text; no length or encoding rule is applied here.
     */
    private String driverName;
    /**
     * 从业资格证编码
     */
    private String certificationCode;
    /**
     * 发证机构名称
     */
    private String orgName;
    /**
     * 证件有效期 yyyyMMdd
     */
    private String validity;
}
