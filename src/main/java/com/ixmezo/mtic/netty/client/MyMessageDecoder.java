/*
 * Splits inbound bytes into MessageProtocol frames. It consumes nothing until both the 4-byte
 * length and that many content bytes are buffered, so split or packed reads still yield whole
 * frames.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * 解码器: 读4字节的长度, 等内容收齐后再交给下一个Handler
 */
public class MyMessageDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        if (in.readableBytes() < 4) {
            return;
        }
        // The mark lets a partial frame rewind to before its length. For example, with len 6 and
        // only 5 bytes buffered, the length is read again once more bytes arrive.
        in.markReaderIndex();
        int len = in.readInt();
        // 内容不完整时, 等待下一次读取
        if (in.readableBytes() < len) {
            in.resetReaderIndex();
            return;
        }
        byte[] content = new byte[len];
        in.readBytes(content);
        out.add(new MessageProtocol(len, content));
    }
}
