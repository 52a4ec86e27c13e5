/*
 * Reads and writes JT/T808 field encodings on Netty ByteBufs and byte arrays: unsigned big-endian
 * integers, BCD digit strings, hex dumps and zero-padded GBK or ASCII text. Every read advances
 * the buffer's reader index by the field size, so callers must invoke the readers in field order.
 * The text readers strip trailing 0x00 padding through trimmedLength, and the BCD writers pad or
 * cut to an exact byte length.
 */
package com.zw.common.utils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

/**
 * 808协议编解码工具(读取均为无符号大端)
 */
public final class CoderUtil {

    /**
     * Charset.forName throws when the class loads if the JVM has no GBK support.
     */
    public static final Charset GBK = Charset.forName("GBK");

    private CoderUtil() {
    }

    /**
     * DWORD 无符号
     */
    public static Long getInt(ByteBuf in) {
        // Returns a Long because an unsigned 32-bit value can exceed Integer.MAX_VALUE, for
        // example FF FF FF FF reads as 4294967295.
        return in.readUnsignedInt();
    }

    /**
     * WORD 无符号
     */
    public static Integer getShort(ByteBuf in) {
        return in.readUnsignedShort();
    }

    /**
     * BYTE 无符号
     */
    public static Integer getByte(ByteBuf in) {
        return (int) in.readUnsignedByte();
    }

    /**
     * 3字节 无符号
     */
    public static Integer get3Bytes(ByteBuf in) {
        return in.readUnsignedMedium();
    }

    public static byte[] getBytes(ByteBuf in, int len) {
        byte[] bytes = new byte[len];
        in.readBytes(bytes);
        return bytes;
    }

    /**
     * BCD时间, 6字节为 yyMMddHHmmss
     */
    public static String getBCDDate(ByteBuf in, int len) {
        return getBcdString(in, len);
    }

    public static String getBcdString(ByteBuf in, int len) {
        // BCD digits are read as their uppercase hex dump, so bytes 25 01 15 become "250115", and
        // nibbles above 9 appear as A to F unchanged.
        return getHexString(in, len);
    }

    /**
     * BCD字符串, 去掉前导0(全为0时返回"0")
     */
    public static String getTrimmedBcdString(ByteBuf in, int len) {
        String value = getBcdString(in, len);
        int i = 0;
        // The loop stops one character before the end so that an all-zero value keeps a single 0:
        // "013800" becomes "13800" and "000000" becomes "0".
        while (i < value.length() - 1 && value.charAt(i) == '0') {
            i++;
        }
        return value.substring(i);
    }

    /**
     * GBK字符串, 去掉末尾的0x00
     */
    public static String getGBKString(ByteBuf in, int len) {
        byte[] bytes = getBytes(in, len);
        return new String(bytes, 0, trimmedLength(bytes), GBK);
    }

    /**
     * ASCII字符串, 去掉末尾的0x00
     */
    public static String getASCIIString(ByteBuf in, int len) {
        byte[] bytes = getBytes(in, len);
        return new String(bytes, 0, trimmedLength(bytes), StandardCharsets.US_ASCII);
    }

    /**
     * 含非ASCII字节时按GBK, 否则按ASCII
     */
    public static String getGbkOrAsciiStringBy(ByteBuf in, int len) {
        byte[] bytes = getBytes(in, len);
        int end = trimmedLength(bytes);
        for (int i = 0; i < end; i++) {
            // A negative Java byte has its high bit set and so is not ASCII. One such byte
            // switches the whole string to GBK.
            if (bytes[i] < 0) {
                return new String(bytes, 0, end, GBK);
            }
        }
        return new String(bytes, 0, end, StandardCharsets.US_ASCII);
    }

    public static String getHexString(ByteBuf in, int len) {
        return getHexBytes(getBytes(in, len));
    }

    public static String getHexBytes(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return ByteBufUtil.hexDump(bytes).toUpperCase();
    }

    /**
     * 数据标志字节的最高位(有效/重要标志)
     */
    public static Integer getImportant(Integer flag) {
        // Shifts right by 7 and masks with 1, so flag 0x85 gives 1, 0x05 gives 0 and null gives 0.
        return flag == null ? 0 : (flag >> 7) & 1;
    }

    /**
     * 数字串转BCD, 奇数位时左补0
     */
    public static byte[] stringToBcd(String value) {
        String digits = value == null ? "" : value;
        // The byte count rounds up, so "12345" takes 3 bytes and is left-padded to "012345", which
        // encodes as 01 23 45.
        return stringToBcd(digits, (digits.length() + 1) / 2);
    }

    /**
     * 数字串转定长BCD: 不足左补0, 超长保留右侧
     */
    public static byte[] stringToBcd(String value, int len) {
        String digits = StringUtils.leftPad(StringUtils.defaultString(value), len * 2, '0');
        // Keeps only the rightmost len*2 digits, so "1234567" with len 2 becomes "4567", which
        // encodes as 45 67.
        digits = digits.substring(digits.length() - len * 2);
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ((nibble(digits.charAt(2 * i)) << 4) | nibble(digits.charAt(2 * i + 1)));
        }
        return bytes;
    }

    /**
     * ASCII定长字节, 不足末尾补0x00, 超长截断
     */
    public static byte[] asciioPreBytesByLen(String value, int len) {
        byte[] src = value == null ? new byte[0] : value.getBytes(StandardCharsets.US_ASCII);
        // Arrays.copyOf pads with 0x00 or truncates to exactly len bytes. getBytes encodes any
        // non-ASCII character as '?'.
        return Arrays.copyOf(src, len);
    }

    public static byte[] GBKStringToBytes(String value) {
        return value == null ? new byte[0] : value.getBytes(GBK);
    }

    /**
     * 写入 长度 BYTE + GBK字符串
     */
    public static void writeLengthGBKString(ByteBuf out, String value) {
        byte[] bytes = GBKStringToBytes(value);
        // writeByte keeps only the low 8 bits of the length, so the prefix fits strings of up to
        // 255 GBK bytes.
        out.writeByte(bytes.length);
        out.writeBytes(bytes);
    }

    private static int nibble(char c) {
        int d = Character.digit(c, 16);
        // Any non-hex character becomes 0, so "1X" encodes as 0x10 instead of throwing, while "AB"
        // gives 0xAB.
        return d < 0 ? 0 : d;
    }

    private static int trimmedLength(byte[] bytes) {
        int end = bytes.length;
        // Counts back over trailing zeros only, so 0x00 bytes inside the text are kept.
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return end;
    }
}
