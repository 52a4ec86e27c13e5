/*
 * Decodes the 4-byte vehicle status extra item into JSON holding the raw value plus one entry per
 * named state.
 */
package com.zw.protocol.t808.coder.decode.body.version19.heilongjiang;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.ConverUtil;

import io.netty.buffer.ByteBuf;

/**
 * 黑标(2019) 车辆状态附加信息(0x42)
 */
public class DeDeviceVehicleStatus {

    private static final String[] STATUS_NAMES = {"acc", "leftTurn", "rightTurn", "wiper", "brake", "card"};

    public static JSONObject getVehicleStatus(ByteBuf in) {
        long status = CoderUtil.getInt(in);
        JSONObject json = new JSONObject();
        json.put("vehicleStatus", status);
        // Each name's array index is the position passed to ConverUtil.binaryLongWithOne, so "acc"
        // takes position 0 and "card" position 5. Reordering the array remaps the keys.
        for (int i = 0; i < STATUS_NAMES.length; i++) {
            json.put(STATUS_NAMES[i], ConverUtil.binaryLongWithOne(status, i));
        }
        return json;
    }
}
