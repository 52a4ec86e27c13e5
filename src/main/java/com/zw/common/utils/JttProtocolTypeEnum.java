/*
 * Enumerates the supported JT/T808 protocol variants, each with a string type code, a display name
 * and a safety flag. getByType maps a code back to its constant by a linear scan over values().
 */
package com.zw.common.utils;

import java.util.Objects;

import lombok.Getter;

/**
 * 808协议类型
 */
@Getter
public enum JttProtocolTypeEnum {
    BASE_1078_2011("0", "交通部JT/T808-2011(扩展)", false),
    BASE_2013("1", "交通部JT/T808-2013", false),
    OLD_F3_2013("2", "F3-2013", false),
    ZHONG_WEI_2019("3", "中位标准(2019)", true),
    JIANG_SU_2013("5", "苏标(2013)", true),
    ZHE_JIANG_2013("6", "浙标(2013)", true),
    SI_CHUAN_2013("8", "川标(2013)", true),
    HU_NAN_2013("9", "湘标(2013)", true),
    SI_CHUAN_2019("10", "川标(2019)", true),
    HEI_LONG_JIANG_2019("11", "黑标(2019)", true),
    BEI_JIN_2019("12", "京标(2019)", true),
    SHAN_DONG_2019("13", "鲁标(2019)", true),
    GUANG_DONG_2019("14", "粤标(2019)", true),
    SHANG_HAI_2019("15", "沪标(2019)", true);

    /**
     * The codes are not contiguous (there is no "4" or "7"), so the type code identifies a
     * variant, not the ordinal.
     */
    private final String type;
    private final String name;
    /**
     * The flag is true for the provincial and 2019 variants and false for the first three
     * constants.
     */
    private final boolean safety;

    JttProtocolTypeEnum(String type, String name, boolean safety) {
        this.type = type;
        this.name = name;
        this.safety = safety;
    }

    public static JttProtocolTypeEnum getByType(String type) {
        for (JttProtocolTypeEnum value : values()) {
            if (Objects.equals(value.type, type)) {
                return value;
            }
        }
        // An unknown or null code returns null, which callers must check.
        return null;
    }
}
