/*
 * Classifies protocol variants by version and by safety standard on top of JttProtocolTypeEnum
 * codes.
 */
package com.zw.common.utils;

public class JttProtocolTypeEnumUtil {

    /**
     * 是否2019版协议
     */
    public static boolean isCheckVersion2019ByType(String type) {
        return isCheckVersion2019ByType(JttProtocolTypeEnum.getByType(type));
    }

    public static boolean isCheckVersion2019ByType(JttProtocolTypeEnum protocolType) {
        // Relies on the constant's name suffix, so SI_CHUAN_2019 qualifies, and a new 2019
        // constant counts only if its name ends in _2019.
        return protocolType != null && protocolType.name().endsWith("_2019");
    }

    /**
     * 是否2013版主动安全协议(苏标、浙标、川标、湘标)
     */
    public static boolean isCheckVersion2013SafetyByType(String type) {
        JttProtocolTypeEnum protocolType = JttProtocolTypeEnum.getByType(type);
        // Compares constants by identity, so an unknown code yields null and therefore false.
        return protocolType == JttProtocolTypeEnum.JIANG_SU_2013 || protocolType == JttProtocolTypeEnum.ZHE_JIANG_2013
                || protocolType == JttProtocolTypeEnum.SI_CHUAN_2013 || protocolType == JttProtocolTypeEnum.HU_NAN_2013;
    }
}
