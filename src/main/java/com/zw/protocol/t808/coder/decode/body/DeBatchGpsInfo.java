/*
 * Decodes a batch location upload. It reads the item count and type, then walks each
 * length-prefixed item and hands it to readGpsInfo, which keeps the nested location decoder inside
 * that item and then moves the reader past it. Other body decoders here also use the static
 * readGpsInfo to read an embedded location block.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.BatchGpsInfo;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定位数据批量上传(0x0704)
 */
public class DeBatchGpsInfo extends AbstractDeCodeBody {

    private static final Logger logger = LoggerFactory.getLogger(DeBatchGpsInfo.class);

    private final BatchGpsInfo batchGpsInfo = new BatchGpsInfo();

    /**
     * @param in   消息体(读索引为0)
     * @param body 消息体字节
     */
    public DeBatchGpsInfo(ByteBuf in, JttProtocolTypeEnum protocolType, byte[] body) {
        // 数据项个数
        int count = CoderUtil.getShort(in);
        // 位置数据类型: 0 正常位置批量汇报, 1 盲区补报
        batchGpsInfo.setType(CoderUtil.getByte(in));
        List<T808GpsInfo> gpsInfos = new ArrayList<>(count);
        // The loop also stops when fewer than 2 bytes remain, since each item starts with a 2-byte
        // length.
        for (int i = 0; i < count && in.readableBytes() >= 2; i++) {
            // End is capped at writerIndex: with the reader at 10 after the length, itemLen 40 and
            // 30 bytes left, end becomes 40 instead of 50.
            int itemLen = CoderUtil.getShort(in);
            // 每条位置数据只能读到本条末尾
            gpsInfos.add(readGpsInfo(in, Math.min(in.readerIndex() + itemLen, in.writerIndex()), protocolType, body));
        }
        if (gpsInfos.size() != count) {
            logger.warn("JT/T808-批量位置数据项个数{}, 实际解析{}", count, gpsInfos.size());
        }
        // Sum records the items actually parsed, not the declared count.
        batchGpsInfo.setSum(gpsInfos.size());
        batchGpsInfo.setGpsInfos(gpsInfos);
    }

    /**
     * 解析内嵌的位置信息汇报(0x0200)消息体: 只读到end, 之后读索引移到end
     */
    static T808GpsInfo readGpsInfo(ByteBuf in, int end, JttProtocolTypeEnum protocolType, byte[] body) {
        // The slice spans absolute offsets 0 to end over the same content. The nested decoder
        // therefore sees the same offsets as the body but cannot read past end, and setting its
        // reader index resumes where in stands.
        ByteBuf location = in.slice(0, end);
        location.readerIndex(in.readerIndex());
        T808GpsInfo gpsInfo = (T808GpsInfo) new DeT808GpsInfo(location, end, protocolType, body).getBody();
        // The reader is moved to end whatever the nested decoder consumed, so the next field
        // starts right after the block.
        in.readerIndex(end);
        return gpsInfo;
    }

    @Override
    public T808MsgBody getBody() {
        return batchGpsInfo;
    }
}
