/*
 * Remembers, for ten minutes after each write, which 809 platform issued a command and the 0x9503
 * message id it carried, stored under the caller's key. Both getters read the same entry and
 * return null when the key is absent or has expired.
 */
package com.zw.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

/**
 * 809平台下发指令缓存: key = 终端手机号_下发流水号(拍照为 终端手机号_8801), 10分钟过期
 */
public class JTT809MsgCache {

    /**
     * Once about 100000 entries are held, Caffeine may evict entries before their ten-minute
     * expiry.
     */
    private static final Cache<String, T809Command> CACHE = Caffeine.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .maximumSize(100000)
            .build();

    /**
     * @param platformId 下发指令的809平台ID
     * @param msgId9503  809下发报文请求(0x9503)的消息ID, 终端应答0x8300时回传
     */
    public static void put(String key, String platformId, Long msgId9503) {
        // A second put on the same key replaces both the platform id and the message id, and
        // restarts the ten-minute expiry.
        CACHE.put(key, new T809Command(platformId, msgId9503));
    }

    public static String getPlatformId(String key) {
        T809Command command = CACHE.getIfPresent(key);
        return command == null ? null : command.platformId();
    }

    public static Long get9503(String key) {
        T809Command command = CACHE.getIfPresent(key);
        return command == null ? null : command.msgId9503();
    }

    public static void invalidate(String key) {
        CACHE.invalidate(key);
    }

    private record T809Command(String platformId, Long msgId9503) {
    }
}
