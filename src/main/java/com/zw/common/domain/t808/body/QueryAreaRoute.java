package com.zw.common.domain.t808.body;

import com.zw.common.domain.t808.T808MsgBody;

import java.util.List;

import lombok.Data;

/**
 * 查询区域或线路数据(0x8608)
 */
@Data
public class QueryAreaRoute implements T808MsgBody {
    /**
     * 查询类型: 1 圆形, 2 矩形, 3 多边形, 4 线路
     */
    private int type;
    /**
     * 区域或线路ID, 为空时查询该类型全部
     */
    private List<Long> ids;
}
