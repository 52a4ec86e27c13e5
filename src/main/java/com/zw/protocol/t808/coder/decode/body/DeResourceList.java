/*
 * Decodes an audio/video resource list upload: a 2-byte reply serial number, a 4-byte declared
 * total, then fixed 28-byte items. Each item becomes a JSON object with channel, start and end
 * times, alarm bits, resource, stream and storage types, and file size.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.ResourceList;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 终端上传音视频资源列表(0x1205)
 */
public class DeResourceList extends AbstractDeCodeBody {

    /**
     * 单个资源项长度
     */
    private static final int RESOURCE_LEN = 28;

    private final ResourceList resourceList = new ResourceList();

    public DeResourceList(ByteBuf in) {
        // 应答流水号
        resourceList.setMsgSNACK(CoderUtil.getShort(in));
        // 音视频资源总数
        long count = CoderUtil.getInt(in);
        // The declared total is stored even when fewer items are parsed.
        resourceList.setCount(count);
        JSONArray resources = new JSONArray();
        // The long index matches the type of count. The loop stops once fewer than 28 bytes
        // remain, so a trailing partial item is skipped.
        for (long i = 0; i < count && in.readableBytes() >= RESOURCE_LEN; i++) {
            JSONObject resource = new JSONObject();
            resource.put("channel", CoderUtil.getByte(in));
            resource.put("startTime", CoderUtil.getBCDDate(in, 6));
            resource.put("endTime", CoderUtil.getBCDDate(in, 6));
            // 报警标志(64位)
            resource.put("alarm", in.readLong());
            // 音视频资源类型
            resource.put("resourceType", CoderUtil.getByte(in));
            // 码流类型
            resource.put("streamType", CoderUtil.getByte(in));
            // 存储器类型
            resource.put("storageType", CoderUtil.getByte(in));
            // The item layout adds up to RESOURCE_LEN: 1 + 6 + 6 + 8 + 1 + 1 + 1 + 4 = 28 bytes.
            resource.put("fileSize", CoderUtil.getInt(in));
            resources.add(resource);
        }
        resourceList.setResources(resources);
    }

    @Override
    public T808MsgBody getBody() {
        return resourceList;
    }
}
