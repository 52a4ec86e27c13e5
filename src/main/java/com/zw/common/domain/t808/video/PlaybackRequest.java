package com.zw.common.domain.t808.video;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 远程录像回放请求(0x9201): 服务器地址、通道、音视频类型(dataType)、码流类型同0x9101, 其后为回放参数
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PlaybackRequest extends RealVideoRequest {
    /**
     * 存储器类型: 0 全部, 1 主存储器, 2 灾备存储器
     */
    private int storageType;
    /**
     * 回放方式: 0 正常, 1 快进, 2 关键帧快退, 3 关键帧播放, 4 单帧上传
     */
    private int playbackMode;
    /**
     * 快进或快退倍数
     */
    private int speed;
    /**
     * 开始、结束时间 yyMMddHHmmss
     */
    private String startTime;
    private String endTime;
}
