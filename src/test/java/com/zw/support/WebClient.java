/*
 * Talks to the service's web port over a loopback TCP socket, with one UTF-8 JSON object per line.
 * send wraps a desc object, stamped with msgID, and a data value into one line. read skips lines
 * until one matches a predicate. A 5 second timeout, which timeout can change, makes reads return
 * null or false instead of blocking.
 */
package com.zw.support;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

/**
 * 测试用web端客户端: 每行一条JSON
 */
public class WebClient implements AutoCloseable {

    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;

    public WebClient(int port) throws IOException {
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        socket.setSoTimeout(5000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
    }

    /**
     * 服务端看到的本客户端地址
     */
    public String address() {
        // This is the local address as Socket formats it, which is the client address the server
        // sees on a loopback connection.
        return socket.getLocalSocketAddress().toString();
    }

    public void send(int msgId, JSONObject desc, Object data) throws IOException {
        // The caller's desc object is changed in place.
        desc.put("msgID", msgId);
        JSONObject message = new JSONObject();
        message.put("desc", desc);
        message.put("data", data);
        // The trailing newline is what ends a message on the wire.
        out.write((message.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * 读取第一条满足条件的消息, 超时返回null
     */
    public JSONObject read(Predicate<JSONObject> condition) throws IOException {
        try {
            // Lines that do not match are consumed and lost. End of stream gives null, just like a
            // timeout.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                JSONObject message = JSON.parseObject(line);
                if (condition.test(message)) {
                    return message;
                }
            }
        } catch (SocketTimeoutException e) {
            return null;
        }
        return null;
    }

    public JSONObject read(int msgId) throws IOException {
        // Matches on desc.msgID. A line without desc makes getJSONObject return null and the
        // lambda throw.
        return read(m -> m.getJSONObject("desc").getIntValue("msgID") == msgId);
    }

    /**
     * 读到服务端关闭连接为止: 关闭返回true, 超时返回false
     */
    public boolean isClosed() throws IOException {
        try {
            // Drains and discards every line until the server closes the connection or the timeout
            // hits.
            while (in.readLine() != null) {
                continue;
            }
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Sets the wait for each later read and isClosed call on this connection.
     */
    public void timeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
