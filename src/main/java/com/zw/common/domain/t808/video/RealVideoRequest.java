package com.zw.common.domain.t808.video;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 实时音视频传输请求(0x9101)
 */
@Data
public class RealVideoRequest implements T808MsgBody {
    /**
     * 视频服务器IP地址
     */
    private String ip;
    private int tcpPort;
    private int udpPort;
    private int channel;
    /**
     * 数据类型: 0 音视频, 1 视频, 2 双向对讲, 3 监听, 4 中心广播, 5 透传
     */
    private int dataType;
    /**
     * 码流类型: 0 主码流, 1 子码流
     */
    private int streamType;
}
