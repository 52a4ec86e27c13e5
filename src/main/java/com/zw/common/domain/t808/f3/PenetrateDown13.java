/*
 * Pass-through body: type, count, sensor data as an untyped JSONArray, and raw bytes.
 */
package com.zw.common.domain.t808.f3;

import com.alibaba.fastjson2.JSONArray;
import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class PenetrateDown13 implements T808MsgBody {
    private Integer type;
    private Integer sum;
    private JSONArray sensorDatas;
    private byte[] data;
}
