/*
 * Writes a frame as a big-endian 4-byte len followed by the content bytes, the inverse of
 * MyMessageDecoder.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 编码器: 先写4字节的长度, 再写内容
 */
public class MyMessageEncoder extends MessageToByteEncoder<MessageProtocol> {

    @Override
    protected void encode(ChannelHandlerContext ctx, MessageProtocol msg, ByteBuf out) {
        out.writeInt(msg.getLen());
        out.writeBytes(msg.getContent());
    }
}
