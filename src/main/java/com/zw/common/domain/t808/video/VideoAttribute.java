/*
 * Carries audio and video attribute values reported by a terminal. Every field is a boxed Integer,
 * so an unset attribute stays null rather than zero.
 */
package com.zw.common.domain.t808.video;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 终端上传音视频属性(0x1003)
 */
@Data
public class VideoAttribute implements T808MsgBody {
    private Integer audioCode;
    private Integer audioChannels;
    private Integer audioSampling;
    private Integer audioSamplingBits;
    private Integer audioFrameLength;
    private Integer audioOutput;
    private Integer videoCode;
    private Integer maxAudioChannels;
    private Integer maxVideoChannels;
}
