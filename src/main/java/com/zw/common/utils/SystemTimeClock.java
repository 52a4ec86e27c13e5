/*
 * Formats the current JVM-default-zone time as yyyy-MM-dd HH:mm:ss. The formatter is immutable and
 * shared across threads.
 */
package com.zw.common.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class SystemTimeClock {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static String getNowTime() {
        return LocalDateTime.now().format(FORMATTER);
    }
}
