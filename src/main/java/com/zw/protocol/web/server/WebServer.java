/*
 * Runs one TCP listener for web-side clients that send one JSON message per line. Each line is
 * decoded as UTF-8; blank lines are dropped and the rest are parsed into Message objects for a
 * per-connection WebHandler. Strings written back are encoded as UTF-8. An idle-state handler
 * raises an event when a connection has written nothing for writerIdleSeconds. If binding fails,
 * both thread pools are shut down and the exception propagates; stop closes the listener and the
 * pools.
 */
package com.zw.protocol.web.server;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.message.Message;
import com.zw.handle.web.WebServerHandler;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.MessageToMessageDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.handler.timeout.IdleStateHandler;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * web端服务(每行一条JSON消息)
 */
@Component
public class WebServer {

    private static final Logger log = LoggerFactory.getLogger(WebServer.class);

    @Value("${web.port}")
    private int port;

    /**
     * Read each time a connection is initialised, so changing this field affects only later
     * connections; the tests rely on this.
     */
    @Value("${web.writerIdleSeconds}")
    private int writerIdleSeconds;

    @Autowired
    private WebServerHandler webServerHandler;

    private final EventLoopGroup bossGroup = new NioEventLoopGroup(1);
    private final EventLoopGroup workerGroup = new NioEventLoopGroup();
    private Channel serverChannel;

    @PostConstruct
    public void start() throws InterruptedException {
        try {
            serverChannel = new ServerBootstrap().group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel.class)
                    .childHandler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // Inbound data passes idle detection, line framing, UTF-8 decoding and
                            // JSON parsing before reaching WebHandler; outbound strings leave
                            // through StringEncoder.
                            ch.pipeline()
                                    .addLast(new IdleStateHandler(0, writerIdleSeconds, 0))
                                    .addLast(new LineBasedFrameDecoder(10 * 1024 * 1024))
                                    .addLast(new StringDecoder(StandardCharsets.UTF_8))
                                    .addLast(new MessageToMessageDecoder<String>() {
                                        @Override
                                        protected void decode(ChannelHandlerContext ctx, String line, List<Object> out) {
                                            // Whitespace-only lines are skipped; a malformed line
                                            // makes parseObject throw, and Netty passes it on as a
                                            // DecoderException.
                                            if (!line.isBlank()) {
                                                out.add(JSON.parseObject(line, Message.class));
                                            }
                                        }
                                    })
                                    .addLast(new StringEncoder(StandardCharsets.UTF_8))
                                    .addLast(new WebHandler(webServerHandler));
                        }
                    }).bind("0.0.0.0", port).sync().channel();
        } catch (Exception e) {
            // 绑定失败时释放线程组
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            // Rethrown so the startup failure reaches the container.
            throw e;
        }
        // Logged only after a successful bind.
        log.info("web服务启动, 端口:{}", port);
    }

    @PreDestroy
    public void stop() {
        serverChannel.close();
        bossGroup.shutdownGracefully();
        workerGroup.shutdownGracefully();
    }
}
