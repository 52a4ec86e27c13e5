package com.zw.common.domain.t808.video;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 远程录像回放控制(0x9202)
 */
@Data
public class PlaybackControl implements T808MsgBody {
    private int channel;
    /**
     * 回放控制: 0 开始, 1 暂停, 2 结束, 3 快进, 4 关键帧快退, 5 拖动, 6 关键帧播放
     */
    private int control;
    /**
     * 快进或快退倍数
     */
    private int speed;
    /**
     * 拖动回放位置 yyMMddHHmmss
     */
    private String dragTime;
}
