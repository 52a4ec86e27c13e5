/*
 * Header fields of an 808 message. The split-packet count and index default to 0, and fastjson
 * skips the protocol enum.
 */
package com.zw.common.domain.t808;

import com.alibaba.fastjson2.annotation.JSONField;
import com.zw.common.utils.JttProtocolTypeEnum;

import lombok.Data;

@Data
public class T808MsgHead {
    private Integer msgID;
    private Integer msgSN;
    private String mobile;
    /**
     * 协议类型编码
     */
    private String deviceType;
    private Integer packageSum = 0;
    private Integer packageNO = 0;
    /**
     * 2019版协议版本号, 2013版为空
     */
    private Integer version;
    @JSONField(serialize = false)
    private JttProtocolTypeEnum protocolType;

    public String getMsgIdHex() {
        // Formats the id as four uppercase hex digits, so 512 gives "0200". A null msgID formats
        // as the text "null".
        return String.format("%04X", msgID);
    }
}
