/*
 * Formats and parses the six-field yyMMddHHmmss time used by the 808 protocol, and gives epoch
 * seconds from the system clock.
 */
package com.zw.common.utils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class DateTimeUtil {

    /**
     * 808协议BCD时间格式
     */
    private static final DateTimeFormatter YYMMDDHHMMSS = DateTimeFormatter.ofPattern("yyMMddHHmmss");

    /**
     * 当前UTC时间(yyMMddHHmmss)
     */
    public static String nowToUTC() {
        // Uses the UTC wall clock, unlike getNowTimeToyymmddhhmmss, which uses the JVM default
        // zone.
        return LocalDateTime.now(ZoneOffset.UTC).format(YYMMDDHHMMSS);
    }

    public static long getNowSecondTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getNowTimeToyymmddhhmmss() {
        return LocalDateTime.now().format(YYMMDDHHMMSS);
    }

    /**
     * yyMMddHHmmss时间转秒级时间戳
     */
    public static long getSecondTime(String time) {
        // Parses in the JVM default zone. A two-digit year maps to 2000-2099, and malformed text
        // throws DateTimeParseException.
        return LocalDateTime.parse(time, YYMMDDHHMMSS).atZone(ZoneId.systemDefault()).toEpochSecond();
    }
}
