/*
 * Builds the pipeline of each new client channel: the custom message encoder and decoder, an
 * idle-state handler that tracks write inactivity, and the business handler. All of them share the
 * same ConnectInfo.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

/**
 * 使用自定义的编码协议传输数据
 */
public class DataTransferClientInitializer extends ChannelInitializer<SocketChannel> {

    /**
     * 连接信息
     */
    private final ConnectInfo connectInfo;

    public DataTransferClientInitializer(ConnectInfo connectInfo) {
        this.connectInfo = connectInfo;
    }

    @Override
    protected void initChannel(SocketChannel ch) {
        ChannelPipeline pipeline = ch.pipeline();
        // 私有传输协议
        pipeline.addLast(new MyMessageEncoder());
        pipeline.addLast(new MyMessageDecoder());
        // Reader and all-idle checks are off (0). Only 300 seconds of writer idleness is tracked,
        // and that event drives the heartbeat.
        pipeline.addLast(new IdleStateHandler(0, 300, 0, TimeUnit.SECONDS));
        // A new handler is created per channel, but the static registry it writes to is shared by
        // all handlers.
        pipeline.addLast(new DataTransferClientHandler(this.connectInfo));
    }
}
