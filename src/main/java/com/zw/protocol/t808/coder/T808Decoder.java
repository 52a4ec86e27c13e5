/*
 * Turns one JT/T808 frame into a T808Message. It unescapes the bytes, checks the XOR checksum,
 * parses the head for the 2013 or 2019 layout, reassembles split messages and hands the body to a
 * decoder chosen by message ID. Bad frames are logged and dropped rather than passed on. The
 * partial-package map is an unsynchronized HashMap, so an instance must not be shared between
 * channels.
 */
package com.zw.protocol.t808.coder;

import com.zw.common.domain.t808.T808Message;
import com.zw.common.domain.t808.T808MsgBody;
import com.zw.common.domain.t808.T808MsgHead;
import com.zw.common.utils.CoderUtil;
import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.protocol.t808.coder.decode.body.DeAuth;
import com.zw.protocol.t808.coder.decode.body.DeBatchGpsInfo;
import com.zw.protocol.t808.coder.decode.body.DeDeviceGeAck;
import com.zw.protocol.t808.coder.decode.body.DeDriverInfo;
import com.zw.protocol.t808.coder.decode.body.DeGpsInfoAck;
import com.zw.protocol.t808.coder.decode.body.DeIdentityDiscern;
import com.zw.protocol.t808.coder.decode.body.DeMultimediaData;
import com.zw.protocol.t808.coder.decode.body.DeParamAck;
import com.zw.protocol.t808.coder.decode.body.DeRegister;
import com.zw.protocol.t808.coder.decode.body.DeResourceList;
import com.zw.protocol.t808.coder.decode.body.DeT808DriverComparison;
import com.zw.protocol.t808.coder.decode.body.DeT808GpsInfo;
import com.zw.protocol.t808.coder.decode.body.DeVideoAttribute;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JT/T808 解码: 输入为去掉首尾0x7e的一帧
 * <p>
 * 每个连接一个实例(分包缓存按连接保存)
 */
public class T808Decoder extends MessageToMessageDecoder<ByteBuf> {

    private static final Logger logger = LoggerFactory.getLogger(T808Decoder.class);

    /**
     * 分包缓存超时(毫秒)
     */
    private static final long PACKAGE_TIMEOUT = 5 * 60 * 1000L;

    /**
     * Fixed for each decoder, and every decoded head takes its code as the device type.
     */
    private final JttProtocolTypeEnum protocolType;

    /**
     * 分包缓存: 手机号_消息ID -> 已收到的分包
     */
    private final Map<String, SubPackages> subPackages = new HashMap<>();

    public T808Decoder(JttProtocolTypeEnum protocolType) {
        // A null protocol type fails at construction rather than on the first frame.
        this.protocolType = Objects.requireNonNull(protocolType, "protocolType");
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // The unescaped bytes are kept so that the catch block can log them as a hex dump.
        byte[] frame = unescape(in);
        try {
            T808Message message = decodeFrame(frame);
            if (message != null) {
                out.add(message);
            }
        } catch (Exception e) {
            logger.error("JT/T808-解码异常, 丢弃报文:{}", CoderUtil.getHexBytes(frame), e);
        }
    }

    /**
     * 反转义: 7d 02 -> 7e, 7d 01 -> 7d
     */
    private static byte[] unescape(ByteBuf in) {
        byte[] frame = new byte[in.readableBytes()];
        int len = 0;
        while (in.isReadable()) {
            byte b = in.readByte();
            // An escape byte with nothing after it, or followed by a byte other than 01 or 02, is
            // copied through unchanged.
            if (b == 0x7d && in.isReadable()) {
                byte next = in.getByte(in.readerIndex());
                if (next == 0x02) {
                    b = 0x7e;
                    in.skipBytes(1);
                } else if (next == 0x01) {
                    in.skipBytes(1);
                }
            }
            frame[len++] = b;
        }
        // The result is one byte shorter per escape pair, so 30 7D 02 31 becomes 30 7E 31.
        return len == frame.length ? frame : Arrays.copyOf(frame, len);
    }

    private T808Message decodeFrame(byte[] frame) {
        // 13 bytes is the smallest 2013 frame: a 12-byte head plus the check code.
        if (frame.length < 13) {
            logger.warn("JT/T808-报文长度不足, 丢弃报文:{}", CoderUtil.getHexBytes(frame));
            return null;
        }
        byte check = 0;
        // The XOR of every byte except the last must equal the last byte, which is the check code.
        for (int i = 0; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        if (check != frame[frame.length - 1]) {
            logger.warn("JT/T808-校验码错误, 丢弃报文:{}", CoderUtil.getHexBytes(frame));
            return null;
        }
        // The view leaves out the check byte, so readableBytes later covers only the rest of the
        // head plus the body.
        ByteBuf buf = Unpooled.wrappedBuffer(frame, 0, frame.length - 1);
        int msgId = CoderUtil.getShort(buf);
        int properties = CoderUtil.getShort(buf);
        // Bit 14 of the properties word marks the 2019 layout and bit 13 marks a split package, so
        // 0x6005 sets both.
        boolean version2019 = (properties & 0x4000) != 0;
        boolean split = (properties & 0x2000) != 0;
        // The head is 12 bytes for 2013 (ID 2, properties 2, phone 6, serial 2) and 17 for 2019
        // (one version byte and a 10-byte phone), plus 4 for the package count and number.
        int headLen = (version2019 ? 17 : 12) + (split ? 4 : 0);
        // The 4 bytes of ID and properties are already read, so the rest of the head must still be
        // available.
        if (buf.readableBytes() < headLen - 4) {
            logger.warn("JT/T808-消息头不完整, 丢弃报文:{}", CoderUtil.getHexBytes(frame));
            return null;
        }
        T808MsgHead head = new T808MsgHead();
        head.setMsgID(msgId);
        if (version2019) {
            head.setVersion(CoderUtil.getByte(buf));
            head.setMobile(CoderUtil.getTrimmedBcdString(buf, 10));
        } else {
            head.setMobile(CoderUtil.getTrimmedBcdString(buf, 6));
        }
        head.setMsgSN(CoderUtil.getShort(buf));
        head.setDeviceType(protocolType.getType());
        head.setProtocolType(protocolType);
        if (split) {
            head.setPackageSum(CoderUtil.getShort(buf));
            head.setPackageNO(CoderUtil.getShort(buf));
        }
        // Everything after the head and before the check code is taken as the body.
        byte[] body = CoderUtil.getBytes(buf, buf.readableBytes());
        T808Message message = new T808Message(head, null);
        // Keeps the full unescaped frame, including the check code.
        message.setOriginal(frame);
        if (split) {
            body = collect(head, body);
            if (body == null) {
                // An incomplete split message is still returned with no body, so each package
                // reaches the later handlers.
                return message;
            }
        }
        message.setOriginalBody(body);
        // For a completed split message, the merged body is decoded, and the head still shows the
        // number of the last package to arrive.
        message.setMsgBody(decodeBody(msgId, body, version2019));
        if (split && message.getMsgBody() == null) {
            // 分包已合并且无消息体解析: 按单包消息处理
            head.setPackageSum(0);
        }
        return message;
    }

    /**
     * 收集分包, 全部到齐时返回合并后的消息体, 否则返回null
     */
    private byte[] collect(T808MsgHead head, byte[] body) {
        int sum = head.getPackageSum();
        int no = head.getPackageNO();
        // Rejects zero or out-of-range numbers, such as package 3 of 2, before they can index the
        // parts array.
        if (sum < 1 || no < 1 || no > sum) {
            logger.warn("JT/T808-分包序号错误:{}|{}, {}/{}", head.getMobile(), head.getMsgIdHex(), no, sum);
            return null;
        }
        long now = System.currentTimeMillis();
        // Each call first evicts buffers idle for over five minutes, so abandoned split messages
        // do not pile up.
        subPackages.values().removeIf(p -> now - p.lastTime > PACKAGE_TIMEOUT);
        // The key combines phone and message ID, so only one split message per ID per phone can be
        // in progress.
        String key = head.getMobile() + "_" + head.getMsgID();
        SubPackages packages = subPackages.get(key);
        // A different package count for the same key restarts collection and discards the packages
        // gathered so far.
        if (packages == null || packages.parts.length != sum) {
            packages = new SubPackages(sum);
            subPackages.put(key, packages);
        }
        // A repeated package number replaces its stored part without advancing the count.
        packages.put(no, body, now);
        if (packages.received < sum) {
            return null;
        }
        // The entry is removed before joining, so a later package with the same key starts fresh.
        subPackages.remove(key);
        return packages.join();
    }

    private T808MsgBody decodeBody(int msgId, byte[] body, boolean version2019) {
        ByteBuf in = Unpooled.wrappedBuffer(body);
        // A message ID without a case returns null and leaves only the raw body. Both 0x0001 and
        // 0x1206 use the general-ack decoder, which receives the ID.
        switch (msgId) {
            case 0x0001:
            case 0x1206:
                return new DeDeviceGeAck(in, msgId).getBody();
            case 0x0100:
                return new DeRegister(in, protocolType, version2019).getBody();
            case 0x0102:
                return new DeAuth(in, version2019).getBody();
            case 0x0104:
                return new DeParamAck(in).getBody();
            case 0x0200:
                return new DeT808GpsInfo(in, body.length, protocolType, body).getBody();
            case 0x0201:
                return new DeGpsInfoAck(in, protocolType, body).getBody();
            case 0x0702:
                return new DeDriverInfo(in).getBody();
            case 0x0704:
                return new DeBatchGpsInfo(in, protocolType, body).getBody();
            case 0x0706:
                return new DeT808DriverComparison(in, protocolType, body).getBody();
            case 0x0801:
                return new DeMultimediaData(in, protocolType, body).getBody();
            case 0x0E10:
                return new DeIdentityDiscern(in, protocolType, body).getBody();
            case 0x1003:
                return new DeVideoAttribute(in).getBody();
            case 0x1205:
                return new DeResourceList(in).getBody();
            default:
                return null;
        }
    }

    /**
     * 同一消息的分包
     */
    private static final class SubPackages {
        private final byte[][] parts;
        /**
         * Counts distinct package numbers filled, not packages received.
         */
        private int received;
        private long lastTime;

        private SubPackages(int sum) {
            this.parts = new byte[sum][];
        }

        private void put(int no, byte[] body, long time) {
            if (parts[no - 1] == null) {
                received++;
            }
            parts[no - 1] = body;
            lastTime = time;
        }

        private byte[] join() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Parts are joined in package-number order whatever their arrival order. join runs
            // only once received equals the count, so no part is null.
            for (byte[] part : parts) {
                out.writeBytes(part);
            }
            return out.toByteArray();
        }
    }
}
