/*
 * Pairs a Redis key with an operation code that RedisBeanQueue consumes.
 */
package com.zw.common.redis.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Redis待处理操作
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RedisBean {
    private String key;
    /**
     * 0: 删除值
     */
    private int value;
}
