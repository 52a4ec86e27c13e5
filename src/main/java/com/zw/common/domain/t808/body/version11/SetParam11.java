/*
 * Parameter-setting body: package sum, parameter count and the items as an untyped fastjson
 * JSONArray.
 */
package com.zw.common.domain.t808.body.version11;

import com.alibaba.fastjson2.JSONArray;
import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

@Data
public class SetParam11 implements T808MsgBody {
    private Integer packageSum;
    private Integer parametersCount;
    private JSONArray paramItems;
}
