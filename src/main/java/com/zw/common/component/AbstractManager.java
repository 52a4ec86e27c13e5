package com.zw.common.component;

/**
 * 缓存管理器
 */
public abstract class AbstractManager {

    /**
     * 清理无用缓存
     */
    public abstract void cacheUselessClear();
}
