/*
 * Simulates a T808 device over a loopback TCP socket. frame builds a complete wire frame: header,
 * body, XOR check, escaping and flags. send and sendPackage stamp each frame with the next serial
 * for this phone and header form. read scans the stream for flags, unescapes one frame and hands
 * it to Frame, which splits out the message ID, phone and body. Reads use a 5 second socket
 * timeout, so read and isClosed report a timeout instead of blocking.
 */
package com.zw.support;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * 测试用模拟终端: 按808帧格式收发
 */
public class Terminal implements AutoCloseable {

    public static final HexFormat HEX = HexFormat.of();

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final boolean version2019;
    private final String phone;
    /**
     * Incremented before each send, so the first frame carries serial 1 and lastSn is the serial
     * of the most recent frame sent.
     */
    private int msgSn;

    public Terminal(int port, String phone, boolean version2019) throws IOException {
        this(port, phone, version2019, InetAddress.getLoopbackAddress());
    }

    public Terminal(int port, String phone, boolean version2019, InetAddress localAddress) throws IOException {
        // Binding the given local address on an ephemeral port lets a test connect from a chosen
        // source address.
        socket = new Socket(InetAddress.getLoopbackAddress(), port, localAddress, 0);
        socket.setSoTimeout(5000);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
        this.phone = phone;
        this.version2019 = version2019;
    }

    /**
     * 组帧: 消息头 + 消息体 + 校验码, 转义, 标识位
     */
    public static byte[] frame(int msgId, String phone, int msgSn, boolean version2019, int packageSum, int packageNo, byte[] body) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The low bits hold the body length. 0x4000 marks the 2019 form and 0x2000 marks a
        // sub-package. For example, a 5-byte 2019 body gives 0x4005.
        int props = body.length | (version2019 ? 0x4000 : 0) | (packageSum > 0 ? 0x2000 : 0);
        raw.writeBytes(new byte[]{(byte) (msgId >> 8), (byte) msgId, (byte) (props >> 8), (byte) props});
        if (version2019) {
            // The 2019 header adds a version byte, fixed at 1 here.
            raw.write(1);
        }
        // The phone is left-padded with zeros to 12 or 20 digits and then packed two digits per
        // byte, giving 6 or 10 bytes. For example, "13800000601" becomes 013800000601. A phone
        // longer than the width makes repeat throw.
        String digits = "0".repeat((version2019 ? 20 : 12) - phone.length()) + phone;
        raw.writeBytes(HEX.parseHex(digits));
        raw.writeBytes(new byte[]{(byte) (msgSn >> 8), (byte) msgSn});
        if (packageSum > 0) {
            raw.writeBytes(new byte[]{(byte) (packageSum >> 8), (byte) packageSum, (byte) (packageNo >> 8), (byte) packageNo});
        }
        raw.writeBytes(body);
        // The check is the XOR of every header and body byte. It is computed before escaping, so
        // it covers the unescaped bytes.
        byte check = 0;
        for (byte b : raw.toByteArray()) {
            check ^= b;
        }
        raw.write(check);
        // Escaping runs over header, body and check byte, turning 7e into 7d 02 and 7d into 7d 01.
        // Only the two flags added around it stay as bare 7e.
        ByteArrayOutputStream escaped = new ByteArrayOutputStream();
        escaped.write(0x7e);
        for (byte b : raw.toByteArray()) {
            if (b == 0x7e || b == 0x7d) {
                escaped.write(0x7d);
                escaped.write(b == 0x7e ? 0x02 : 0x01);
            } else {
                escaped.write(b);
            }
        }
        escaped.write(0x7e);
        return escaped.toByteArray();
    }

    public void send(int msgId, String bodyHex) throws IOException {
        sendBytes(frame(msgId, phone, ++msgSn, version2019, 0, 0, HEX.parseHex(bodyHex)));
    }

    public void sendPackage(int msgId, int packageSum, int packageNo, byte[] body) throws IOException {
        sendBytes(frame(msgId, phone, ++msgSn, version2019, packageSum, packageNo, body));
    }

    public void sendBytes(byte[] bytes) throws IOException {
        out.write(bytes);
        out.flush();
    }

    public int lastSn() {
        return msgSn;
    }

    /**
     * 读取下一帧(已去转义), 超时返回null
     */
    public Frame read() throws IOException {
        try {
            int b;
            // Skips bytes until an opening flag. End of stream (-1) also ends this loop, and the
            // next read then returns null.
            do {
                b = in.read();
            } while (b != 0x7e && b >= 0);
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            // A 7e is ignored while nothing has been collected. Back-to-back flags therefore never
            // produce an empty frame.
            while ((b = in.read()) != 0x7e || raw.size() == 0) {
                if (b < 0) {
                    return null;
                }
                if (b == 0x7d) {
                    // After 7d, a following 02 gives 7e and any other byte gives 7d.
                    raw.write(in.read() == 0x02 ? 0x7e : 0x7d);
                } else if (b != 0x7e) {
                    raw.write(b);
                }
            }
            return new Frame(raw.toByteArray());
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    /**
     * 读取指定消息ID的下一帧
     */
    public Frame read(int msgId) throws IOException {
        // Frames with other IDs are read and discarded. A timeout or end of stream gives null.
        for (Frame frame = read(); frame != null; frame = read()) {
            if (frame.msgId == msgId) {
                return frame;
            }
        }
        return null;
    }

    public boolean isClosed() throws IOException {
        try {
            // End of stream means closed. A timeout means still open.
            return in.read() < 0;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    /**
     * 平台下发的一帧
     */
    public static class Frame {
        public final byte[] raw;
        public final int msgId;
        public final String phone;
        public final byte[] body;

        Frame(byte[] raw) {
            this.raw = raw;
            this.msgId = ((raw[0] & 0xFF) << 8) | (raw[1] & 0xFF);
            int props = ((raw[2] & 0xFF) << 8) | (raw[3] & 0xFF);
            // The header is 17 bytes in the 2019 form (2 ID + 2 props + 1 version + 10 phone + 2
            // serial) and 12 bytes otherwise. Sub-package fields are not counted here.
            int headLen = (props & 0x4000) != 0 ? 17 : 12;
            // The phone is the BCD bytes between props (or the version byte) and the serial, shown
            // as hex, leading zeros included.
            this.phone = HEX.formatHex(raw, (props & 0x4000) != 0 ? 5 : 4, headLen - 2);
            // Body length comes from the low 10 bits of props.
            this.body = Arrays.copyOfRange(raw, headLen, headLen + (props & 0x3FF));
        }

        public String bodyHex() {
            return HEX.formatHex(body);
        }

        /**
         * 0x8001 应答结果
         */
        public int result() {
            // A 0x8001 body is 2 bytes of answered serial, 2 bytes of answered ID and 1 result
            // byte, so the result is at index 4.
            return body[4];
        }

        public int answeredMsgId() {
            return ((body[2] & 0xFF) << 8) | (body[3] & 0xFF);
        }
    }
}
