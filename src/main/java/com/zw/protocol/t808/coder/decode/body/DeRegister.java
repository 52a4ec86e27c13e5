/*
 * Decodes a terminal registration in this order: province and city IDs, three fixed-width text
 * fields whose widths depend on the version and protocol type, the plate color, then plate text
 * filling the rest.
 */
package com.zw.protocol.t808.coder.decode.body;

import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.Register;
import com.zw.common.protocol.t808.decode.AbstractDeCodeBody;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;

import io.netty.buffer.ByteBuf;

/**
 * 终端注册(0x0100)
 */
public class DeRegister extends AbstractDeCodeBody {

    private final Register register = new Register();

    /**
     * @param version2019 消息头为2019版格式
     */
    public DeRegister(ByteBuf in, JttProtocolTypeEnum protocolType, boolean version2019) {
        // 制造商ID/终端型号/终端ID长度: 2019版 11/30/30, 2013版 5/20/7, 2011版 5/8/7
        int venderLen = version2019 ? 11 : 5;
        // Outside 2019, only BASE_1078_2011 uses an 8-byte model field; every other protocol type
        // uses 20 bytes.
        int modelLen = version2019 ? 30 : (protocolType == JttProtocolTypeEnum.BASE_1078_2011 ? 8 : 20);
        int idLen = version2019 ? 30 : 7;
        register.setProvinceId(CoderUtil.getShort(in));
        register.setCityId(CoderUtil.getShort(in));
        // Fixed-width fields are trimmed of padding. In the 2013 layout the fixed part is
        // 2+2+5+20+7+1 = 37 bytes before the plate.
        register.setVenderName(CoderUtil.getGBKString(in, venderLen).trim());
        register.setDeviceType(CoderUtil.getGBKString(in, modelLen).trim());
        register.setDeviceImei(CoderUtil.getGBKString(in, idLen).trim());
        register.setPlateColor(CoderUtil.getByte(in));
        // 车牌(车辆未确定时为VIN)
        register.setPlateLicense(CoderUtil.getGBKString(in, in.readableBytes()).trim());
    }

    @Override
    public T808MsgBody getBody() {
        return register;
    }
}
