/*
 * Handles the client side of each connection. When a channel becomes active it registers the
 * channel in the static group and id map, gives its long id to the DataTransfer and sends the
 * register package. Incoming messages are decoded as UTF-8 and passed to DataTransfer.receiveData.
 * An inactive channel schedules a reconnect after retryTime seconds, a writer-idle event sends a
 * heartbeat, and removal from the pipeline drops the channel from the registry.
 * DataTransfer.sendData uses that static group and map to find the channel it writes to.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelId;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * 数据传输的Handler
 */
public class DataTransferClientHandler extends SimpleChannelInboundHandler<MessageProtocol> {

    static Logger logger = Logger.getGlobal();

    /**
     * 当前active 的channel,可管理多个channel
     */
    public static final ChannelGroup channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);

    /**
     * channel的id和ChannelId对象的映射
     */
    public static final ConcurrentMap<String, ChannelId> channelMap = new ConcurrentHashMap<>();

    /**
     * 连接信息
     */
    private final ConnectInfo connectInfo;

    public DataTransferClientHandler(ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    /**
     * Runs once per connection, including after each reconnect. The id stored in DataTransfer here
     * is what isConnectSuccess and sendData depend on.
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        Channel channel = ctx.channel();
        channelGroup.add(channel);
        channelMap.put(channel.id().asLongText(), channel.id());
        // 给DataTransfer赋予channel的LongId
        this.connectInfo.getDataTransfer().setChannelLongId(channel.id().asLongText());

        logger.warning("发送注册包:" + connectInfo.getRegisterPackage());
        // The length is the UTF-8 byte count, not the character count, so it matches the content
        // bytes set below.
        int registerPackageLen = connectInfo.getRegisterPackage().getBytes(CharsetUtil.UTF_8).length;
        MessageProtocol messageProtocol = new MessageProtocol();
        messageProtocol.setLen(registerPackageLen);
        messageProtocol.setContent(connectInfo.getRegisterPackage().getBytes(CharsetUtil.UTF_8));
        // Resolves through the map and group to the same channel that was just added, then sends
        // the register package as the first message.
        channelGroup.find(channelMap.get(channel.id().asLongText())).writeAndFlush(messageProtocol);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, MessageProtocol msg) {
        byte[] bytes = msg.getContent();
        String content = new String(bytes, CharsetUtil.UTF_8);
        // receiveData is queued as a separate task on the same event loop. It runs after this read
        // returns but still on the I/O thread, so slow work in receiveData delays other events on
        // that loop.
        ctx.channel().eventLoop().execute(() -> this.connectInfo.getDataTransfer().receiveData(content));
    }

    /**
     * Fires for every channel that closes, including one closed by CLOSE_ON_FAILURE after a failed
     * heartbeat. The reconnect runs on the pool for the same reason as in ConnectionListener.
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        // 使用过程中断连线,尝试重新连接
        ctx.channel().eventLoop().schedule(
                () -> CustomExecutors.cachePool.execute(() -> {
                            logger.warning("服务端连接不上，开始重连操作...");
                            try {
                                DataTransferClient.run(this.connectInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                ),
                this.connectInfo.getRetryTime(), TimeUnit.SECONDS
        );
    }

    /**
     * The IdleStateHandler added by the initializer raises WRITER_IDLE after 300 seconds with no
     * write. A heartbeat is therefore sent only when nothing else went out in that time.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleState state = ((IdleStateEvent) evt).state();
            if (state == IdleState.WRITER_IDLE) {
                // 写空闲时发送心跳包
                logger.info("发送心跳包");
                String heartBeat = "心跳";
                // Byte length in UTF-8: the two characters of the heartbeat take 3 bytes each,
                // giving 6.
                int heartBeatLen = heartBeat.getBytes(CharsetUtil.UTF_8).length;
                MessageProtocol messageProtocol = new MessageProtocol();
                messageProtocol.setLen(heartBeatLen);
                messageProtocol.setContent(heartBeat.getBytes(CharsetUtil.UTF_8));
                ChannelFuture channelFuture = ctx.writeAndFlush(messageProtocol);
                // If the heartbeat cannot be written the channel is closed, which leads to
                // channelInactive and a reconnect.
                channelFuture.addListener(ChannelFutureListener.CLOSE_ON_FAILURE);
            }
        }
        // Forwards the event down the pipeline so that later handlers still see it.
        super.userEventTriggered(ctx, evt);
    }

    /**
     * Removes the channel from the shared registry when the handler leaves the pipeline, and clears
     * the DataTransfer's channel id so isConnectSuccess answers false until the next channel is
     * active. The null check makes a repeated removal a no-op.
     */
    @Override
    public void handlerRemoved(ChannelHandlerContext ctx) {
        Channel channel = ctx.channel();
        if (channelMap.get(channel.id().asLongText()) != null) {
            channelMap.remove(channel.id().asLongText());
            channelGroup.remove(channel);
            this.connectInfo.getDataTransfer().setChannelLongId(null);
        }
    }
}
