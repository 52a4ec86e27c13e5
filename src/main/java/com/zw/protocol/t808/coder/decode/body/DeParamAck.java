/*
 * Decodes a terminal parameter query reply into a JSON array with one object per parameter,
 * holding its id, length and value. The value is read as a number for lengths 1, 2 or 4 and as GBK
 * text for any other length.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.ParamAck;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 查询终端参数应答(0x0104)
 */
public class DeParamAck extends AbstractDeCodeBody {

    private final ParamAck paramAck = new ParamAck();

    public DeParamAck(ByteBuf in) {
        // 应答流水号
        paramAck.setMsgSNACK(CoderUtil.getShort(in));
        // 应答参数个数
        int count = CoderUtil.getByte(in);
        // Count keeps the declared number even when fewer parameters are parsed.
        paramAck.setCount(count);
        JSONArray params = new JSONArray();
        // An item needs at least 5 bytes to start: a 4-byte id and a 1-byte length.
        for (int i = 0; i < count && in.readableBytes() >= 5; i++) {
            JSONObject param = new JSONObject();
            param.put("id", CoderUtil.getInt(in));
            // The length is capped by the bytes left, so a declared 4 with only 3 bytes remaining
            // becomes 3 and the value falls to the string case.
            int len = Math.min(CoderUtil.getByte(in), in.readableBytes());
            // The stored len is the capped length, not the declared one.
            param.put("len", len);
            switch (len) {
                case 1:
                    param.put("value", CoderUtil.getByte(in));
                    break;
                case 2:
                    param.put("value", CoderUtil.getShort(in));
                    break;
                case 4:
                    param.put("value", CoderUtil.getInt(in));
                    break;
                default:
                    param.put("value", CoderUtil.getGBKString(in, len));
                    break;
            }
            params.add(param);
        }
        paramAck.setParams(params);
    }

    @Override
    public T808MsgBody getBody() {
        return paramAck;
    }
}
