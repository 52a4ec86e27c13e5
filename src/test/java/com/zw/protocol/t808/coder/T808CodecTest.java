/*
 * Checks the T808 decoder and encoder against frames built byte by byte with Terminal.frame. The
 * decode tests write the bytes between the two flag bytes into an EmbeddedChannel holding a
 * T808Decoder and read back the T808Message. They cover unescaping, checksum rejection and the
 * joining of sub-packages. The encode tests write a T808Message through a T808Encoder. They
 * compare the hex dump of its output with the frame Terminal would send for the same ID, phone,
 * serial and body. The head's deviceType picks the 2013 or 2019 header form.
 */
package com.zw.protocol.t808.coder;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.body.DeviceGeAck;
import com.zw.common.domain.t808.body.CallBack;
import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.common.domain.t808.body.QueryAreaRoute;
import com.zw.common.domain.t808.body.TakePhoto;
import com.zw.common.domain.t808.body.TerminalControl;
import com.zw.common.domain.t808.body.TextMessage;
import com.zw.common.domain.t808.body.TravelRecordCollect;
import com.zw.common.domain.t808.video.FileUpload;
import com.zw.common.domain.t808.video.FileUploadControl;
import com.zw.common.domain.t808.video.PlaybackControl;
import com.zw.common.domain.t808.video.PlaybackRequest;
import com.zw.common.domain.t808.video.RealVideoControl;
import com.zw.common.domain.t808.video.RealVideoRequest;
import com.zw.common.domain.t808.video.ResourceListQuery;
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
        // The flag bytes are cut off with copyOfRange, so the decoder only sees the escaped
        // content. readInbound returns null when the decoder emitted nothing, and the tests rely
        // on that to detect a dropped frame.
        channel.writeInbound(Unpooled.wrappedBuffer(Arrays.copyOfRange(frame, 1, frame.length - 1)));
        return channel.readInbound();
    }

    @Test
    void escapedFrameIsDecodedAndBadChecksumDropped() {
        EmbeddedChannel channel = new EmbeddedChannel(new T808Decoder(JttProtocolTypeEnum.BASE_2013));
        // Serial 0x7e7d and a body that starts with 7e 7d make both the header and the body need
        // escaping. The body is read as answered serial 0x7e7d, answered ID 0x8201 and result 00.
        byte[] frame = Terminal.frame(0x0001, "13800000601", 0x7e7d, false, 0, 0, Terminal.HEX.parseHex("7e7d820100"));
        T808Message message = decode(channel, frame);
        assertEquals("13800000601", message.getMsgHead().getMobile());
        assertEquals(0x7e7d, message.getMsgHead().getMsgSN());
        DeviceGeAck ack = (DeviceGeAck) message.getMsgBody();
        assertEquals(0x7e7d, ack.getMsgSNACK());
        assertEquals(0x8201, ack.getAnswerIDACK());
        // This flips one bit in the byte just before the closing flag. The XOR check no longer
        // matches the content, so the second decode yields nothing.
        frame[frame.length - 2] ^= 1;
        assertNull(decode(channel, frame));
    }

    @Test
    void subPackagesAreJoinedWhenTheLastArrives() {
        // The 2019 decoder gets a frame whose header carries a version byte, and this fills in
        // getVersion.
        EmbeddedChannel channel = new EmbeddedChannel(new T808Decoder(JttProtocolTypeEnum.ZHONG_WEI_2019));
        // Package 1 of 2 is held back. The returned message only exposes its head, and its body
        // stays null until the last package arrives.
        T808Message first = decode(channel, Terminal.frame(0x0001, "13800000602", 1, true, 2, 1, Terminal.HEX.parseHex("0005")));
        assertNull(first.getMsgBody());
        assertEquals(2, first.getMsgHead().getPackageSum());
        // Package 2 completes the set. The joined body 0005 + 810300 reads as answered serial
        // 0x0005, answered ID 0x8103 and result 00.
        T808Message last = decode(channel, Terminal.frame(0x0001, "13800000602", 2, true, 2, 2, Terminal.HEX.parseHex("810300")));
        assertEquals(0x8103, ((DeviceGeAck) last.getMsgBody()).getAnswerIDACK());
        assertEquals(1, last.getMsgHead().getVersion());
    }

    @Test
    void answerIsWrittenInTheDeviceHeaderForm() {
        // The same acknowledgement is encoded once per device type. BASE_2013 must come out
        // without the 2019 version flag, and SI_CHUAN_2019 must come out with it.
        for (JttProtocolTypeEnum type : new JttProtocolTypeEnum[]{JttProtocolTypeEnum.BASE_2013, JttProtocolTypeEnum.SI_CHUAN_2019}) {
            EmbeddedChannel channel = new EmbeddedChannel(new T808Encoder(null));
            PlantGeAck ack = new PlantGeAck();
            // Answered serial 0x7e and message serial 0x7d both force escaped bytes in the output.
            // The expected body 007e020000 is serial 0x007e, ID 0x0200 and result 0.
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

    @Test
    void commandBodiesAreWrittenAsLaidOut() {
        String times = "\"startTime\":\"261210080000\",\"endTime\":\"261210090000\"";
        // Each row holds the message ID, the body class, the body JSON and the expected body hex,
        // plus an optional fifth entry for the protocol type. For example, QueryAreaRoute {type:4,
        // ids:[1,2]} becomes 04, then a 4-byte count of 00000002, then each ID as 4 bytes.
        // RealVideoRequest writes the IP as a length byte 09 and its 9 ASCII bytes, then TCP port
        // 10000 as 2710. Time strings are copied as BCD, two digits per byte. The last row shows
        // the ZHONG_WEI_2019 text message putting an extra 01 byte between the flag and the text.
        Object[][] cases = {
                {0x8105, TerminalControl.class, "{\"command\":1,\"param\":\"abc\"}", "01616263"},
                {0x8300, TextMessage.class, "{\"flag\":8,\"text\":\"hello\"}", "0868656c6c6f"},
                {0x8400, CallBack.class, "{\"flag\":1,\"phone\":\"10086\"}", "013130303836"},
                {0x8608, QueryAreaRoute.class, "{\"type\":4,\"ids\":[1,2]}", "04" + "00000002" + "00000001" + "00000002"},
                {0x8700, TravelRecordCollect.class, "{\"command\":1,\"data\":[1,2]}", "010102"},
                {0x8801, TakePhoto.class, "{\"channel\":1,\"command\":1,\"interval\":0,\"saveFlag\":0,\"resolution\":1,"
                        + "\"quality\":5,\"brightness\":128,\"contrast\":64,\"saturation\":64,\"chroma\":128}", "01000100000001058040" + "4080"},
                {0x9101, RealVideoRequest.class, "{\"ip\":\"127.0.0.1\",\"tcpPort\":10000,\"udpPort\":0,\"channel\":1}",
                        "09" + "3132372e302e302e31" + "2710" + "0000" + "010000"},
                {0x9102, RealVideoControl.class, "{\"channel\":1,\"control\":1,\"closeType\":0,\"streamType\":1}", "01010001"},
                {0x9201, PlaybackRequest.class, "{\"ip\":\"127.0.0.1\",\"tcpPort\":10000,\"channel\":1,\"dataType\":3,\"streamType\":1,\"storageType\":2,"
                        + "\"playbackMode\":1,\"speed\":2," + times + "}", "09" + "3132372e302e302e31" + "2710" + "0000" + "010301020102" + "261210080000" + "261210090000"},
                {0x9202, PlaybackControl.class, "{\"channel\":1,\"control\":5,\"speed\":0,\"dragTime\":\"261210083000\"}", "010500" + "261210083000"},
                {0x9205, ResourceListQuery.class, "{\"channel\":1,\"alarm\":3,\"storageType\":1," + times + "}",
                        "01" + "261210080000" + "261210090000" + "0000000000000003" + "000001"},
                {0x9206, FileUpload.class, "{\"ip\":\"ftp\",\"port\":21,\"user\":\"u\",\"password\":\"p\",\"path\":\"/v\",\"channel\":1,"
                        + "\"condition\":1," + times + "}", "03667470" + "0015" + "0175" + "0170" + "022f76" + "01" + "261210080000"
                        + "261210090000" + "0000000000000000" + "00000001"},
                {0x9207, FileUploadControl.class, "{\"msgSNACK\":5,\"control\":2}", "000502"},
                {0x8300, TextMessage.class, "{\"flag\":8,\"text\":\"hello\"}", "080168656c6c6f", JttProtocolTypeEnum.ZHONG_WEI_2019}};
        for (Object[] c : cases) {
            // A row with only four entries is encoded as BASE_2013.
            JttProtocolTypeEnum type = c.length > 4 ? (JttProtocolTypeEnum) c[4] : JttProtocolTypeEnum.BASE_2013;
            EmbeddedChannel channel = new EmbeddedChannel(new T808Encoder(null));
            // The JSON is parsed straight into the row's body class, so any field it leaves out
            // keeps that class's default, such as the zero bytes after the channel in
            // RealVideoRequest.
            T808MsgBody body = JSON.parseObject((String) c[2], (Class<? extends T808MsgBody>) c[1]);
            T808Message message = T808Util.getT808Msg((Integer) c[0], 1, "13800000604", body);
            message.getMsgHead().setDeviceType(type.getType());
            channel.writeOutbound(message);
            // Every type other than BASE_2013 is expected in the 2019 header form. The row's JSON
            // is passed as the assertion message, so a failure names the case.
            assertEquals(ByteBufUtil.hexDump(Terminal.frame((Integer) c[0], "13800000604", 1, type != JttProtocolTypeEnum.BASE_2013, 0, 0,
                    Terminal.HEX.parseHex((String) c[3]))), ByteBufUtil.hexDump((ByteBuf) channel.readOutbound()), (String) c[2]);
        }
    }
}
