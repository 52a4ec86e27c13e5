/*
 * Turns each outgoing T808Message into one or more wire frames. A per-message-ID body encoder
 * serializes the body; each frame then gets a 2013 or 2019 header chosen from the protocol type,
 * an XOR check byte, 0x7d escaping and a 0x7e flag at each end. Bodies over 1023 bytes are split
 * into numbered packages with consecutive serials, all written into the same output buffer. Each
 * unescaped frame is also passed to the device manager as an instruct record. On any failure, the
 * output is rewound to where this message began and an EncoderException is thrown.
 */
package com.zw.protocol.t808.coder;

import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.domain.t808.body.CallBack;
import com.zw.common.domain.t808.body.PlantGeAck;
import com.zw.common.domain.t808.body.QueryAreaRoute;
import com.zw.common.domain.t808.body.RegisterAck;
import com.zw.common.domain.t808.body.ServerTimeRsp;
import com.zw.common.domain.t808.body.TakePhoto;
import com.zw.common.domain.t808.body.TerminalControl;
import com.zw.common.domain.t808.body.TextMessage;
import com.zw.common.domain.t808.body.TravelRecordCollect;
import com.zw.common.domain.t808.body.version11.MultimediaAck11;
import com.zw.common.domain.t808.body.version11.SetParam11;
import com.zw.common.domain.t808.f3.PenetrateDown13;
import com.zw.common.domain.t808.video.FileUpload;
import com.zw.common.domain.t808.video.FileUploadControl;
import com.zw.common.domain.t808.video.PlaybackControl;
import com.zw.common.domain.t808.video.PlaybackRequest;
import com.zw.common.domain.t808.video.RealVideoControl;
import com.zw.common.domain.t808.video.RealVideoRequest;
import com.zw.common.domain.t808.video.ResourceListQuery;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.common.utils.JttProtocolTypeEnumUtil;
import com.zw.handle.DeviceManager;
import com.zw.protocol.t808.coder.encode.T808EnCodeBody;
import com.zw.protocol.t808.coder.encode.body.EnCallBack;
import com.zw.protocol.t808.coder.encode.body.EnFileUpload;
import com.zw.protocol.t808.coder.encode.body.EnFileUploadControl;
import com.zw.protocol.t808.coder.encode.body.EnMultimediaAck11;
import com.zw.protocol.t808.coder.encode.body.EnPlantGeAck;
import com.zw.protocol.t808.coder.encode.body.EnPlaybackControl;
import com.zw.protocol.t808.coder.encode.body.EnPlaybackRequest;
import com.zw.protocol.t808.coder.encode.body.EnQueryAreaRoute;
import com.zw.protocol.t808.coder.encode.body.EnRealVideoControl;
import com.zw.protocol.t808.coder.encode.body.EnRealVideoRequest;
import com.zw.protocol.t808.coder.encode.body.EnRegisterAck;
import com.zw.protocol.t808.coder.encode.body.EnResourceListQuery;
import com.zw.protocol.t808.coder.encode.body.EnServerTimeRsp;
import com.zw.protocol.t808.coder.encode.body.EnSetParam11;
import com.zw.protocol.t808.coder.encode.body.EnTakePhoto;
import com.zw.protocol.t808.coder.encode.body.EnTerminalControl;
import com.zw.protocol.t808.coder.encode.body.EnTextMessage;
import com.zw.protocol.t808.coder.encode.body.EnTravelRecordCollect;
import com.zw.protocol.t808.coder.encode.body.F3.EnPenetrateDown13;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.codec.MessageToByteEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JT/T808 编码: 消息头(按设备协议2013/2019版) + 消息体 + 校验码, 转义后首尾加0x7e
 * <p>
 * 消息体超过1023字节时分包发送, 各包流水号依次递增
 */
public class T808Encoder extends MessageToByteEncoder<T808Message> {

    private static final Logger logger = LoggerFactory.getLogger(T808Encoder.class);

    private static final int FLAG = 0x7e;

    private static final int ESCAPE = 0x7d;

    /**
     * 单包消息体最大长度
     */
    private static final int MAX_BODY_LEN = 0x3FF;

    /**
     * May be null; frames are then encoded but not recorded.
     */
    private final DeviceManager deviceManager;

    public T808Encoder(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    protected void encode(ChannelHandlerContext ctx, T808Message msg, ByteBuf out) {
        T808MsgHead head = msg.getMsgHead();
        // Remembered so a failure partway through, for example after the first of several
        // packages, discards every byte already written for this message.
        int start = out.writerIndex();
        try {
            // A protocol type set on the head wins; otherwise it is looked up from the device
            // type.
            JttProtocolTypeEnum protocolType = head.getProtocolType() != null ? head.getProtocolType()
                    : JttProtocolTypeEnum.getByType(head.getDeviceType());
            byte[] body = encodeBody(head.getMsgID(), msg.getMsgBody(), protocolType);
            boolean version2019 = JttProtocolTypeEnumUtil.isCheckVersion2019ByType(protocolType);
            // A missing serial falls back to 0.
            int msgSn = head.getMsgSN() == null ? 0 : head.getMsgSN();
            // A body of exactly 1023 bytes still goes out as a single frame with no package
            // fields.
            if (body.length <= MAX_BODY_LEN) {
                writeFrame(out, head, version2019, msgSn, body, 0, body.length, 0, 0);
                return;
            }
            // Ceiling division: a 2500-byte body gives (2500 + 1022) / 1023 = 3 packages of 1023,
            // 1023 and 454 bytes.
            int sum = (body.length + MAX_BODY_LEN - 1) / MAX_BODY_LEN;
            for (int no = 1; no <= sum; no++) {
                int offset = (no - 1) * MAX_BODY_LEN;
                int len = Math.min(MAX_BODY_LEN, body.length - offset);
                // Package serials run msgSn, msgSn+1 and so on; the mask wraps them to 16 bits, so
                // with msgSn 0xFFFF the second package gets serial 0.
                writeFrame(out, head, version2019, (msgSn + no - 1) & 0xFFFF, body, offset, len, sum, no);
            }
        } catch (Exception e) {
            out.writerIndex(start);
            logger.error("JT/T808-编码异常:{}|{}", head.getMobile(), head.getMsgIdHex(), e);
            // The mobile and message ID are logged before wrapping, so the failing command can be
            // traced.
            throw new EncoderException(e);
        }
    }

    private byte[] encodeBody(Integer msgId, T808MsgBody body, JttProtocolTypeEnum protocolType) {
        // No body or no message ID gives an empty body, and a header-only frame is still sent.
        if (body == null || msgId == null) {
            return new byte[0];
        }
        T808EnCodeBody enCodeBody;
        // Each case casts the body to the type paired with its ID; a mismatch throws
        // ClassCastException, which encode turns into an EncoderException.
        switch (msgId) {
            case 0x8001:
                enCodeBody = new EnPlantGeAck((PlantGeAck) body);
                break;
            case 0x8004:
                enCodeBody = new EnServerTimeRsp((ServerTimeRsp) body);
                break;
            case 0x8100:
                enCodeBody = new EnRegisterAck((RegisterAck) body);
                break;
            case 0x8103:
                enCodeBody = new EnSetParam11((SetParam11) body);
                break;
            case 0x8105:
                enCodeBody = new EnTerminalControl((TerminalControl) body);
                break;
            case 0x8300:
                // Only this encoder and the 0x8900 one receive the protocol type.
                enCodeBody = new EnTextMessage((TextMessage) body, protocolType);
                break;
            case 0x8400:
                enCodeBody = new EnCallBack((CallBack) body);
                break;
            case 0x8608:
                enCodeBody = new EnQueryAreaRoute((QueryAreaRoute) body);
                break;
            case 0x8700:
                enCodeBody = new EnTravelRecordCollect((TravelRecordCollect) body);
                break;
            case 0x8800:
                enCodeBody = new EnMultimediaAck11((MultimediaAck11) body);
                break;
            case 0x8801:
                enCodeBody = new EnTakePhoto((TakePhoto) body);
                break;
            case 0x8900:
                enCodeBody = new EnPenetrateDown13((PenetrateDown13) body, protocolType);
                break;
            case 0x9101:
                enCodeBody = new EnRealVideoRequest((RealVideoRequest) body);
                break;
            case 0x9102:
                enCodeBody = new EnRealVideoControl((RealVideoControl) body);
                break;
            case 0x9201:
                enCodeBody = new EnPlaybackRequest((PlaybackRequest) body);
                break;
            case 0x9202:
                enCodeBody = new EnPlaybackControl((PlaybackControl) body);
                break;
            case 0x9205:
                enCodeBody = new EnResourceListQuery((ResourceListQuery) body);
                break;
            case 0x9206:
                enCodeBody = new EnFileUpload((FileUpload) body);
                break;
            case 0x9207:
                enCodeBody = new EnFileUploadControl((FileUploadControl) body);
                break;
            default:
                // An ID without a case also yields an empty body rather than an error.
                return new byte[0];
        }
        // The body buffer is copied into an array and released in finally, so it is freed even
        // when the copy fails.
        ByteBuf buf = enCodeBody.getBuf();
        try {
            return ByteBufUtil.getBytes(buf);
        } finally {
            buf.release();
        }
    }

    private void writeFrame(ByteBuf out, T808MsgHead head, boolean version2019, int msgSn,
                            byte[] body, int offset, int len, int packageSum, int packageNO) {
        // 22 bytes cover the largest header (2 ID + 2 properties + 1 version + 10 mobile + 2
        // serial + 4 package fields = 21) plus the check byte.
        ByteBuf frame = Unpooled.buffer(len + 22);
        try {
            frame.writeShort(head.getMsgID());
            // The low 10 bits hold this package's body length, bit 13 (0x2000) marks a split
            // message and bit 14 (0x4000) the 2019 header; a 454-byte last package of a 2019 split
            // message gives 0x01C6 | 0x2000 | 0x4000 = 0x61C6.
            int properties = len & 0x3FF;
            if (packageSum > 0) {
                properties |= 0x2000;
            }
            if (version2019) {
                properties |= 0x4000;
            }
            frame.writeShort(properties);
            // A null mobile is BCD-encoded as an empty string.
            String mobile = head.getMobile() == null ? "" : head.getMobile();
            if (version2019) {
                // The 2019 header inserts a version byte (1 when unset) and widens the mobile from
                // 6 to 10 BCD bytes.
                frame.writeByte(head.getVersion() == null ? 1 : head.getVersion());
                frame.writeBytes(CoderUtil.stringToBcd(mobile, 10));
            } else {
                frame.writeBytes(CoderUtil.stringToBcd(mobile, 6));
            }
            frame.writeShort(msgSn);
            // Package total and number follow the serial only for split messages; packageSum 0
            // means unsplit.
            if (packageSum > 0) {
                frame.writeShort(packageSum);
                frame.writeShort(packageNO);
            }
            frame.writeBytes(body, offset, len);
            // XOR over every header and body byte of this package; bytes 0x12 and 0x34 alone would
            // give 0x26.
            byte check = 0;
            for (int i = 0; i < frame.writerIndex(); i++) {
                check ^= frame.getByte(i);
            }
            frame.writeByte(check);
            // 转义: 7e -> 7d 02, 7d -> 7d 01
            out.writeByte(FLAG);
            // Escaping also covers the check byte and writes straight into out, so frame itself
            // stays unescaped; 30 7e 08 goes out as 7e 30 7d 02 08 7e.
            for (int i = 0; i < frame.writerIndex(); i++) {
                int b = frame.getUnsignedByte(i);
                if (b == FLAG) {
                    out.writeByte(ESCAPE).writeByte(0x02);
                } else if (b == ESCAPE) {
                    out.writeByte(ESCAPE).writeByte(0x01);
                } else {
                    out.writeByte(b);
                }
            }
            out.writeByte(FLAG);
            // One record per package, holding the unescaped frame without flags in uppercase hex.
            saveInstruct(head, ByteBufUtil.hexDump(frame).toUpperCase());
        } finally {
            frame.release();
        }
    }

    private void saveInstruct(T808MsgHead head, String hex) {
        if (deviceManager == null) {
            return;
        }
        // Lookup and save errors are only logged, so recording problems never abort the encoding
        // of a frame.
        try {
            OnlineDevice device = deviceManager.getDeviceByOnlineKey(DeviceManager.onlineKey(head.getMobile(), head.getDeviceType()));
            deviceManager.saveEncodeInstruct(head, device, hex);
        } catch (Exception e) {
            logger.warn("JT/T808-下发指令记录异常:{}", hex, e);
        }
    }
}
