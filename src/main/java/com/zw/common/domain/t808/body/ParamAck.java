package com.zw.common.domain.t808.body;

import com.alibaba.fastjson2.JSONArray;
import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 查询终端参数应答(0x0104)
 */
@Data
public class ParamAck implements T808MsgBody {
    /**
     * 应答流水号
     */
    private Integer msgSNACK;
    /**
     * 应答参数个数
     */
    private Integer count;
    /**
     * 参数项列表: {id, len, value}
     */
    private JSONArray params;
}
