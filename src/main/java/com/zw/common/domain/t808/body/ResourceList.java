package com.zw.common.domain.t808.body;

import com.alibaba.fastjson2.JSONArray;
import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 终端上传音视频资源列表(0x1205)
 */
@Data
public class ResourceList implements T808MsgBody {
    /**
     * 应答流水号
     */
    private Integer msgSNACK;
    /**
     * 音视频资源总数
     */
    private Long count;
    /**
     * 资源列表: {channel, startTime, endTime, alarm, resourceType, streamType, storageType, fileSize}
     */
    private JSONArray resources;
}
