/*
 * Decodes a multimedia data upload: an 8-byte header, a 28-byte location block parsed through
 * DeBatchGpsInfo.readGpsInfo, and the media bytes after it.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.MultimediaData;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * 多媒体数据上传(0x0801)
 */
public class DeMultimediaData extends AbstractDeCodeBody {

    private final MultimediaData multimediaData = new MultimediaData();

    /**
     * @param in   消息体(读索引为0)
     * @param body 消息体字节
     */
    public DeMultimediaData(ByteBuf in, JttProtocolTypeEnum protocolType, byte[] body) {
        // With the reader at 0, the ID, type, format, event and channel fields take offsets 0 to
        // 7, so the location block spans offsets 8 to 35.
        multimediaData.setID(CoderUtil.getInt(in));
        // 多媒体类型: 0 图像, 1 音频, 2 视频
        multimediaData.setType(CoderUtil.getByte(in));
        // 格式编码: 0 JPEG, 1 TIF, 2 MP3, 3 WAV, 4 WMV
        multimediaData.setFormatCode(CoderUtil.getByte(in));
        multimediaData.setEventCode(CoderUtil.getByte(in));
        multimediaData.setWayID(CoderUtil.getByte(in));
        // 位置信息汇报(0x0200)消息体, 28字节基本信息
        multimediaData.setGpsInfo(DeBatchGpsInfo.readGpsInfo(in, in.readerIndex() + 28, protocolType, body));
        // Everything after the 36-byte prefix is media data, so a 1036-byte body yields 1000 data
        // bytes.
        multimediaData.setData(CoderUtil.getBytes(in, in.readableBytes()));
    }

    @Override
    public T808MsgBody getBody() {
        return multimediaData;
    }
}
