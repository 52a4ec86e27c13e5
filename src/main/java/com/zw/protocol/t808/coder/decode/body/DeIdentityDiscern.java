/*
 * Decodes a driver identity recognition report in this order: result, threshold, 2-byte
 * similarity, type and a length-prefixed ASCII face ID. Next comes a location block that
 * DeBatchGpsInfo.readGpsInfo limits to its 28 basic bytes, then a format byte, then image data
 * filling the rest. Because of the 28-byte bound, any location extra items are not part of the
 * block, and the format byte is read exactly 28 bytes past the end of the face ID.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.vesionsafety.IdentityDiscern;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * 驾驶员身份识别上报(0x0E10)
 */
public class DeIdentityDiscern extends AbstractDeCodeBody {

    private final IdentityDiscern discern = new IdentityDiscern();

    /**
     * @param in   消息体(读索引为0)
     * @param body 消息体字节
     */
    public DeIdentityDiscern(ByteBuf in, JttProtocolTypeEnum protocolType, byte[] body) {
        // 比对结果
        discern.setResult(CoderUtil.getByte(in));
        // 相似度阈值
        discern.setSimilarityValue(CoderUtil.getByte(in));
        // 比对相似度
        discern.setSimilarity(CoderUtil.getShort(in));
        // 比对类型
        discern.setType(CoderUtil.getByte(in));
        // 比对人脸ID
        discern.setFaceId(CoderUtil.getASCIIString(in, CoderUtil.getByte(in)));
        // 位置信息汇报(0x0200)消息体, 28字节基本信息
        discern.setGpsInfo(DeBatchGpsInfo.readGpsInfo(in, in.readerIndex() + 28, protocolType, body));
        // 图片格式
        discern.setFormat(CoderUtil.getByte(in));
        // 图片数据
        discern.setPhotoData(CoderUtil.getBytes(in, in.readableBytes()));
    }

    @Override
    public T808MsgBody getBody() {
        return discern;
    }
}
