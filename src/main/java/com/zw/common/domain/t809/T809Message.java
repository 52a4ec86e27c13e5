/*
 * Pairs a message ID and a vehicle body with target platform IDs, and Lombok supplies the
 * accessors.
 */
package com.zw.common.domain.t809;

import com.zw.common.domain.t809.body.MainVehicleInfo;

import java.util.List;

import lombok.Data;

/**
 * 809消息
 */
@Data
public class T809Message {
    private Integer msgID;
    private MainVehicleInfo msgBody;
    /**
     * 目标809平台
     */
    private List<String> platformIds;
}
