/*
 * Tests the handlers on EmbeddedChannel without a network. One test checks that a writer-idle
 * event makes DataTransferClientHandler send a heartbeat frame, the other that the decoder holds
 * back a split frame until all of it arrives.
 */
package com.ixmezo.mtic.netty.client;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class MessageCodecTest {

    @Test
    void writerIdleSendsHeartbeatFrame() {
        EmbeddedChannel channel = new EmbeddedChannel();
        // Added after activation, so no register package is written first.
        channel.pipeline().addLast(new MyMessageEncoder(), new DataTransferClientHandler(null));
        channel.pipeline().fireUserEventTriggered(IdleStateEvent.WRITER_IDLE_STATE_EVENT);
        ByteBuf frame = channel.readOutbound();
        // 6 is the UTF-8 length of 心跳, two characters of 3 bytes each. The null that follows shows
        // the event wrote exactly one frame.
        assertEquals(6, frame.readInt());
        assertEquals("心跳", frame.toString(CharsetUtil.UTF_8));
        assertNull(channel.readOutbound());
    }

    @Test
    void decoderWaitsForWholeFrame() {
        EmbeddedChannel channel = new EmbeddedChannel(new MyMessageDecoder());
        ByteBuf frame = Unpooled.buffer().writeInt(6).writeBytes("分包".getBytes(CharsetUtil.UTF_8));
        // The 10-byte frame arrives in three pieces. First 2 bytes, too few for the length. Then 5
        // more, giving length 6 but only 3 content bytes, so the decoder rewinds. The last 3 bytes
        // complete the message.
        assertFalse(channel.writeInbound(frame.readRetainedSlice(2)));
        assertFalse(channel.writeInbound(frame.readRetainedSlice(5)));
        channel.writeInbound(frame);
        MessageProtocol message = channel.readInbound();
        assertEquals("分包", new String(message.getContent(), CharsetUtil.UTF_8));
        assertNull(channel.readInbound());
    }
}
