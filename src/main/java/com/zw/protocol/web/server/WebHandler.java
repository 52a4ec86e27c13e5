/*
 * Netty inbound handler for the web protocol link that casts each inbound object to Message and
 * passes it to the shared WebServerHandler, then releases it. Any exception closes the channel, an
 * inactive channel's client is removed from WebClientManager, and a writer-idle event closes the
 * channel.
 */
package com.zw.protocol.web.server;

import com.zw.common.domain.message.Message;
import com.zw.common.utils.ConstantUtil;
import com.zw.handle.web.WebClientManager;
import com.zw.handle.web.WebServerHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * web处理类
 */
public class WebHandler extends ChannelInboundHandlerAdapter {

	private static final Logger LOG = LoggerFactory.getLogger(WebHandler.class);
	private final WebServerHandler handler;

	public WebHandler(final WebServerHandler handler) {

		this.handler = handler;
	}

	@Override
	public void channelRead(final ChannelHandlerContext ctx, final Object obj) {
		try{
			if(obj != null) {
				// A non-Message object throws ClassCastException here, which the catch below logs
				// instead of propagating.
				final Message message = (Message) obj;
				handler.handle(ctx, message);
			}
		}catch(final Exception ex){
			LOG.error("handle web message error:{}",ex.getMessage(),ex);
		}finally{
			// Runs on every path, including null input and failed handling; release does nothing
			// for objects that are not reference counted.
			ReferenceCountUtil.release(obj);
		}
	}


	@Override
	public void exceptionCaught(final ChannelHandlerContext context, final Throwable cause) {

		ConstantUtil.linkErrorClose("协议项目(WEB)",context.channel().toString(),cause);
		context.close();
	}

	@Override
	public void channelInactive(final ChannelHandlerContext ctx) {

		// Removal is keyed by the string form of the remote address.
		WebClientManager.removeClient(ctx.channel().remoteAddress().toString());
	}

	@Override
	public void userEventTriggered(final ChannelHandlerContext ctx, final Object evt) {

		if (evt instanceof IdleStateEvent) {
			final IdleStateEvent e = (IdleStateEvent) evt;
			// Only writer idleness closes the link; reader-idle and all-idle events are ignored.
			if (e.state() == IdleState.WRITER_IDLE) {
				ctx.channel().close();
				if(LOG.isDebugEnabled()){
					LOG.debug("{}---No data was sent for a while.write time out... ...", ctx.channel().remoteAddress());
				}
			}
		}
	}

}
