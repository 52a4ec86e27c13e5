package com.zw.common.domain.t808.video;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 音视频实时传输控制(0x9102)
 */
@Data
public class RealVideoControl implements T808MsgBody {
    private int channel;
    /**
     * 控制指令: 0 关闭, 1 切换码流, 2 暂停, 3 恢复, 4 关闭双向对讲
     */
    private int control;
    /**
     * 关闭音视频类型: 0 全部, 1 音频, 2 视频
     */
    private int closeType;
    /**
     * 切换码流类型: 0 主码流, 1 子码流
     */
    private int streamType;
}
