/*
 * Message body for an uploaded media item: the id, type, format, event and wayID codes, the
 * location at capture, and the raw bytes.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class MultimediaData implements T808MsgBody {
    private Long ID;
    private Integer type;
    private Integer formatCode;
    private Integer eventCode;
    private Integer wayID;
    /**
     * 位置信息基本信息
     */
    private T808GpsInfo gpsInfo;
    /**
     * 多媒体数据包
     */
    private byte[] data;
}
