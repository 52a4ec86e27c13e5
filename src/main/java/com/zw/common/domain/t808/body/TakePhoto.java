/*
 * Body of an immediate capture command. Every field is a primitive int defaulting to 0, so an
 * unset command means stop and an unset saveFlag means real-time upload.
 */
package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 摄像头立即拍摄命令(0x8801)
 */
@Data
public class TakePhoto implements T808MsgBody {
    private int channel;
    /**
     * 拍摄命令: 0 停止拍摄, 0xFFFF 录像, 其它为拍照张数
     */
    private int command;
    /**
     * 拍照间隔/录像时间(秒)
     */
    private int interval;
    /**
     * 保存标志: 1 保存, 0 实时上传
     */
    private int saveFlag;
    private int resolution;
    private int quality;
    private int brightness;
    private int contrast;
    private int saturation;
    private int chroma;
}
