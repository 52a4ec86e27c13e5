package com.zw.protocol.t808.coder;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.common.utils.T808Util;
import com.zw.support.Terminal;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * 808编解码: 转义、校验码、分包、2013/2019消息头
 */
class T808CodecTest {

    /**
     * 一帧去掉首尾0x7e后交给解码器
     */
    private static T808Message decode(EmbeddedChannel channel, byte[] frame) {
        channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(frame, 1, frame.length - 1)));
        return channel.readInbound();
    }

    @Test
    void escapedFrameIsDecodedAndBadChecksumDropped() {
        EmbeddedChannel channel = new EmbeddedChannel(new T808Decoder(JttProtocolTypeEnum.BASE_2013));
        byte[] frame = Terminal.frame(0x0001, "13800000601", 0x7e7d, false, 0, 0, Terminal.HEX.parseHex("7e7d820100"));
        T808Message message = decode(channel, frame);
        assertEquals("13800000601", message.getMsgHead().getMobile());
        assertEquals(0x7e7d, message.getMsgHead().getMsgSN());
        DeviceGeAck ack = (DeviceGeAck) message.getMsgBody();
        assertEquals(0x7e7d, ack.getMsgSNACK());
        assertEquals(0x8201, ack.getAnswerIDACK());
        frame[frame.length - 2] ^= 1;
        assertNull(decode(channel, frame));
    }

    @Test
    void subPackagesAreJoinedWhenTheLastArrives() {
        EmbeddedChannel channel = new EmbeddedChannel(new T808Decoder(JttProtocolTypeEnum.ZHONG_WEI_2019));
        T808Message first = decode(channel, Terminal.frame(0x0001, "13800000602", 1, true, 2, 1, Terminal.HEX.parseHex("0005")));
        assertNull(first.getMsgBody());
        assertEquals(2, first.getMsgHead().getPackageSum());
        T808Message last = decode(channel, Terminal.frame(0x0001, "13800000602", 2, true, 2, 2, Terminal.HEX.parseHex("810300")));
        assertEquals(0x8103, ((DeviceGeAck) last.getMsgBody()).getAnswerIDACK());
        assertEquals(1, last.getMsgHead().getVersion());
    }

    @Test
    void answerIsWrittenInTheDeviceHeaderForm() {
        for (JttProtocolTypeEnum type : new JttProtocolTypeEnum[]{JttProtocolTypeEnum.BASE_2013, JttProtocolTypeEnum.SI_CHUAN_2019}) {
            EmbeddedChannel channel = new EmbeddedChannel(new T808Encoder(null));
            PlantGeAck ack = new PlantGeAck();
            ack.setMsgSNACK(0x7e);
            ack.setMsgIDACK(0x0200);
            ack.setRegRet(0);
            T808Message message = T808Util.getT808Msg(0x8001, 0x7d, "13800000603", ack);
            message.getMsgHead().setDeviceType(type.getType());
            channel.writeOutbound(message);
            ByteBuf out = channel.readOutbound();
            boolean version2019 = type == JttProtocolTypeEnum.SI_CHUAN_2019;
            assertEquals(ByteBufUtil.hexDump(Terminal.frame(0x8001, "13800000603", 0x7d, version2019, 0, 0,
                    Terminal.HEX.parseHex("007e020000"))), ByteBufUtil.hexDump(out));
        }
    }
}
