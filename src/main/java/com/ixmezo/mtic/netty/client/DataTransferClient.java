/*
 * Opens the connection on a shared event loop group. It builds a Bootstrap whose pipeline comes
 * from DataTransferClientInitializer, connects, attaches a ConnectionListener for retries, and
 * waits for the attempt to finish. run is called at startup and again by each reconnect, and each
 * call replaces the static future. destroy shuts down the group, closes the channel of the latest
 * future and stops the reconnect pool.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.util.logging.Logger;

/**
 * 数据传输客户端
 */
public class DataTransferClient {

    static Logger logger = Logger.getGlobal();

    /**
     * Future of the most recent connect attempt; destroy closes its channel.
     */
    static ChannelFuture channelFuture;

    /**
     * One group shared by the first connection and every reconnect, so reconnects reuse its
     * threads instead of creating new ones.
     */
    static EventLoopGroup group = new NioEventLoopGroup();

    public static void run(ConnectInfo connectInfo) {

        Bootstrap bootstrap = new Bootstrap();
        bootstrap.group(group)
                .channel(NioSocketChannel.class)
                .handler(new DataTransferClientInitializer(connectInfo));

        try {
            channelFuture = bootstrap.connect(connectInfo.getIp(), connectInfo.getPort());
            // The listener is added before sync so that a failed attempt still schedules a retry.
            // sync then rethrows the failure cause, which the catch below swallows.
            channelFuture.addListener(new ConnectionListener(connectInfo));
            channelFuture.sync();
            if (channelFuture.isSuccess()) {
                logger.info("数据传输服务启动完成");
            }
        } catch (Exception ignored) {
        }
    }

    public static void destroy() {
        try {
            group.shutdownGracefully().sync();
            group.shutdownGracefully().sync();
            channelFuture.channel().close();
            // 重连线程池的线程不是守护线程, 不关闭时会让JVM多等60秒
            CustomExecutors.cachePool.shutdown();
        } catch (InterruptedException e) {
            logger.warning(e.getMessage());
            logger.info("数据传输服务关闭");
        }
    }


}
