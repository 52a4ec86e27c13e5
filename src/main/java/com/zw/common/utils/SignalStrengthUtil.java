/*
 * Maps a communication type code from a terminal to a SignalTypeEnum value.
 */
package com.zw.common.utils;

public class SignalStrengthUtil {

    /**
     * 通讯方式(0x01:2G 0x02:3G 0x03:4G 0x04:5G)转信号类型
     */
    public static Integer getSignalType(Integer communicationType) {
        if (communicationType == null) {
            return SignalTypeEnum.signalGps.getValue();
        }
        // Codes 1 to 4 map to values 2 to 5, so 0x03 gives 4. Null and every other code fall back
        // to the GPS value 0.
        switch (communicationType) {
            case 0x01:
                return SignalTypeEnum.signal2G.getValue();
            case 0x02:
                return SignalTypeEnum.signal3G.getValue();
            case 0x03:
                return SignalTypeEnum.signal4G.getValue();
            case 0x04:
                return SignalTypeEnum.signal5G.getValue();
            default:
                return SignalTypeEnum.signalGps.getValue();
        }
    }
}
