/*
 * Holds the fields of a resource list query message as plain values, and Lombok generates the
 * accessors, equality and toString from these fields.
 */
package com.zw.common.domain.t808.video;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 查询资源列表(0x9205)
 */
@Data
public class ResourceListQuery implements T808MsgBody {
    private int channel;
    /**
     * 开始、结束时间 yyMMddHHmmss
     */
    private String startTime;
    private String endTime;
    /**
     * 报警标志(64位)
     */
    private long alarm;
    /**
     * 音视频资源类型
     */
    private int resourceType;
    private int streamType;
    private int storageType;
}
