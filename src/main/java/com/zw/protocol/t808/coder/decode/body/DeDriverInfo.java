/*
 * Decodes a driver identity report. Status and a 6-byte BCD time are always read; the card fields
 * follow only when a card was inserted and read successfully.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.DriverInfo;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;

import io.netty.buffer.ByteBuf;

/**
 * 驾驶员身份信息采集上报(0x0702)
 */
public class DeDriverInfo extends AbstractDeCodeBody {

    private final DriverInfo driverInfo = new DriverInfo();

    public DeDriverInfo(ByteBuf in) {
        // 状态: 1 插卡, 2 拔卡
        int status = CoderUtil.getByte(in);
        driverInfo.setStatus(status);
        driverInfo.setTime(CoderUtil.getBCDDate(in, 6));
        // For any status other than 1, only status and time are set and the later fields stay
        // unset.
        if (status != 1) {
            return;
        }
        // IC卡读取结果: 0 读卡成功
        int icResult = CoderUtil.getByte(in);
        driverInfo.setIcResult(icResult);
        // A non-zero read result stops decoding before the driver fields.
        if (icResult != 0) {
            return;
        }
        // Name and organization each have a 1-byte length in front, while the certificate number
        // is a fixed 20 bytes trimmed of padding.
        driverInfo.setDriverName(CoderUtil.getGBKString(in, CoderUtil.getByte(in)));
        driverInfo.setCertificationCode(CoderUtil.getGBKString(in, 20).trim());
        driverInfo.setOrgName(CoderUtil.getGBKString(in, CoderUtil.getByte(in)));
        driverInfo.setValidity(CoderUtil.getBcdString(in, 4));
    }

    @Override
    public T808MsgBody getBody() {
        return driverInfo;
    }
}
