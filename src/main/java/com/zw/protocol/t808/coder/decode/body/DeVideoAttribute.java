/*
 * Decodes a terminal audio/video attribute reply as fixed fields read in order: four 1-byte audio
 * settings, a 2-byte audio frame length, an audio output flag, the video coding, and the maximum
 * audio and video channel counts.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.video.VideoAttribute;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 终端上传音视频属性(0x1003)
 */
public class DeVideoAttribute extends AbstractDeCodeBody {

    private final VideoAttribute attribute = new VideoAttribute();

    /**
     * The body is 10 bytes in total. No field carries its own length, so reading any field out of
     * order would shift every later field.
     */
    public DeVideoAttribute(ByteBuf in) {
        // 输入音频编码方式
        attribute.setAudioCode(CoderUtil.getByte(in));
        // 输入音频声道数
        attribute.setAudioChannels(CoderUtil.getByte(in));
        // 输入音频采样率
        attribute.setAudioSampling(CoderUtil.getByte(in));
        // 输入音频采样位数
        attribute.setAudioSamplingBits(CoderUtil.getByte(in));
        // 音频帧长度
        attribute.setAudioFrameLength(CoderUtil.getShort(in));
        // 是否支持音频输出
        attribute.setAudioOutput(CoderUtil.getByte(in));
        // 视频编码方式
        attribute.setVideoCode(CoderUtil.getByte(in));
        // 终端支持的最大音频物理通道数量
        attribute.setMaxAudioChannels(CoderUtil.getByte(in));
        // 终端支持的最大视频物理通道数量
        attribute.setMaxVideoChannels(CoderUtil.getByte(in));
    }

    @Override
    public T808MsgBody getBody() {
        return attribute;
    }
}
