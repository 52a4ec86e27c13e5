/*
 * Starts one TCP listener for each configured "port:type" entry. All listeners share one accept
 * thread and one worker pool. Each accepted connection gets the same pipeline: 0x7e-delimited
 * framing, then a protocol decoder bound to that listener's type, the encoder, and the shared
 * message handler. Ports are bound one by one; if any bind fails, the listeners already bound are
 * closed and both pools shut down before the exception is rethrown. A scheduled task asks the
 * device manager to purge stale third-party online entries, and shutdown closes every listener and
 * stops both pools.
 */
package com.zw.protocol.t808;

import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.handle.DeviceManager;
import com.zw.protocol.t808.coder.T808Decoder;
import com.zw.protocol.t808.coder.T808Encoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 808服务: 每个协议类型一个监听端口
 */
@Component
public class T808Server {

    private static final Logger log = LoggerFactory.getLogger(T808Server.class);

    /**
     * 端口:协议类型, 逗号分隔
     */
    @Value("${t808.ports}")
    private List<String> ports;

    @Autowired
    private T808Handler t808Handler;

    @Autowired
    private DeviceManager deviceManager;

    /**
     * One thread is enough to accept connections for every port; accepted channels are then served
     * by the shared worker pool.
     */
    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
    private final EventLoopGroup workerGroup = new NioEventLoopGroup();
    /**
     * Filled in bind order, so stop closes exactly the listeners that were opened.
     */
    private final List<Channel> serverChannels = new ArrayList<>();

    @PostConstruct
    public void start() throws InterruptedException {
        try {
            for (String portType : ports) {
                // Each entry must contain a colon; without one, items[1] throws
                // ArrayIndexOutOfBoundsException, which the catch below turns into a full
                // shutdown.
                String[] items = portType.trim().split(":");
                int port = Integer.parseInt(items[0]);
                // Resolved per entry and captured by the initializer, so every connection on this
                // port decodes with its own listener's type.
                JttProtocolTypeEnum protocolType = JttProtocolTypeEnum.getByType(items[1]);
                // sync blocks until the port is bound, so a bind error surfaces here as an
                // exception.
                serverChannels.add(new ServerBootstrap().group(bossGroup, workerGroup)
                        .channel(NioServerSocketChannel.class)
                        .childHandler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel ch) {
                                // Inbound bytes flow through framing, T808Decoder and then
                                // t808Handler; messages the handler writes go back out through
                                // T808Encoder. The same t808Handler instance joins every channel's
                                // pipeline, which Netty permits only for handlers marked sharable.
                                ch.pipeline()
                                        .addLast(new DelimiterBasedFrameDecoder(64 * 1024, Unpooled.wrappedBuffer(new byte[]{0x7e})) {
                                            @Override
                                            protected Object decode(ChannelHandlerContext ctx, ByteBuf buffer) throws Exception {
                                                ByteBuf frame = (ByteBuf) super.decode(ctx, buffer);
                                                // Each message both starts and ends with 0x7e, so
                                                // two adjacent flags (7e 7e) yield an empty frame;
                                                // it is released here so it neither leaks nor
                                                // reaches T808Decoder.
                                                if (frame != null && !frame.isReadable()) {
                                                    frame.release();
                                                    return null;
                                                }
                                                return frame;
                                            }
                                        })
                                        .addLast(new T808Decoder(protocolType))
                                        .addLast(new T808Encoder(deviceManager))
                                        .addLast(t808Handler);
                            }
                        }).bind("0.0.0.0", port).sync().channel());
                log.info("808服务启动, 端口:{}, 协议类型:{}", port, protocolType.getName());
            }
        } catch (Exception e) {
            // 绑定失败时关闭已绑定的端口并释放线程组
            stop();
            // Rethrown so the startup failure reaches the container.
            throw e;
        }
    }

    /**
     * 第三方接入 在线状态监测
     */
    @Scheduled(fixedRateString = "${t808.forwardCheckMillis:60000}")
    public void cleanUpForwardOnline() {
        // Runs at a fixed rate of t808.forwardCheckMillis milliseconds, or every 60000 ms when
        // that property is unset.
        deviceManager.cleanUpForwardOnlineCache();
    }

    @PreDestroy
    public void stop() {
        // Closes the listening sockets; connections already accepted live on the worker pool and
        // end when it shuts down.
        serverChannels.forEach(Channel::close);
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }
}
