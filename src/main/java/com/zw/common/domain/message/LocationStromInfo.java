/*
 * Pairs a merged location record with the list of 809 platforms it goes to, as built by
 * LocationInfoUtil.
 */
package com.zw.common.domain.message;

import com.zw.common.domain.t808.T809Plat;

import java.util.List;

import lombok.Data;

/**
 * 定位流数据
 */
@Data
public class LocationStromInfo {
    private LocationInfo locationInfo;
    private List<T809Plat> t809PlatList;
}
