/*
 * Reacts to the outcome of one connect attempt. On failure it uses the failed channel's event loop
 * to wait retryTime seconds, then gives a new DataTransferClient.run call to the shared cached
 * pool. On success it only logs.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.EventLoop;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class ConnectionListener implements ChannelFutureListener {

    Logger logger = Logger.getGlobal();

    /**
     * 连接信息
     */
    private final ConnectInfo connectInfo;

    public ConnectionListener(ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    @Override
    public void operationComplete(ChannelFuture channelFuture) {

        // 连接失败时, 延迟 retryTime 秒后重新连接
        if (!channelFuture.isSuccess()) {
            final EventLoop loop = channelFuture.channel().eventLoop();
            // The event loop only waits out the delay. The reconnect itself runs on the pool
            // because run blocks in sync(), which Netty does not allow on an event loop thread.
            loop.schedule(() ->
                    CustomExecutors.cachePool.execute(() -> {
                        logger.warning("服务端拒绝连接...");
                        try {
                            DataTransferClient.run(connectInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }), connectInfo.getRetryTime(), TimeUnit.SECONDS);
        } else {
            logger.warning("连接成功...");
        }
    }
}
