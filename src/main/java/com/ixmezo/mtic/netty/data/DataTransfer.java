/*
 * Base class that application code extends to exchange data over the client connection. The
 * handler sets the channel long id when a channel becomes active and clears it on removal.
 * sendData uses that id to find the channel through the handler's static map and group and writes
 * a MessageProtocol holding the byte count and the bytes. Subclasses implement receiveData, which
 * the handler calls on the channel's event loop.
 */
package com.ixmezo.mtic.netty.data;

import com.ixmezo.mtic.netty.client.DataTransferClientHandler;
import com.ixmezo.mtic.netty.client.MessageProtocol;
import com.ixmezo.mtic.netty.response.JsonResult;

import io.netty.channel.ChannelId;
import io.netty.channel.group.ChannelGroup;
import io.netty.util.CharsetUtil;

import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Logger;

/**
 * 定义数据传输的基本行为
 */
public abstract class DataTransfer {

    Logger logger = Logger.getGlobal();

    /**
     * channelId
     */
    private String channelLongId;

    public final String getChannelLongId() {
        return channelLongId;
    }

    public final void setChannelLongId(String channelLongId) {
        this.channelLongId = channelLongId;
    }

    /**
     * 接收远端服务器传输给本地的数据
     *
     * @param content 传输来的数据
     */
    public abstract void receiveData(String content);

    /**
     * 是否连接成功
     */
    public final boolean isConnectSuccess() {
        // True while a channel is active: handlerRemoved resets the id when the channel closes.
        return this.channelLongId != null;
    }

    /**
     * 向远端服务器发送数据
     *
     * @param content 需要发送的内容
     */
    public final JsonResult sendData(String content) {
        ChannelGroup channelGroup = DataTransferClientHandler.channelGroup;
        ConcurrentMap<String, ChannelId> channelMap = DataTransferClientHandler.channelMap;
        try {
            // A null content throws here, and the catch turns that into an error result.
            byte[] bytes = content.getBytes(CharsetUtil.UTF_8);
            int length = bytes.length;
            MessageProtocol messageProtocol = new MessageProtocol(length, bytes);
            // Each map step yields empty when the id is null, when the id is no longer in the map,
            // or when the group no longer holds the channel. Any of these throws and ends in the
            // error result. The write is asynchronous, so success means the message was queued,
            // not delivered.
            Optional.ofNullable(channelLongId)
                    .map(channelMap::get)
                    .map(channelGroup::find)
                    .map(ch -> ch.writeAndFlush(messageProtocol))
                    .orElseThrow(() -> new Exception("发送错误,请联系管理员"));
            return JsonResult.success();
        } catch (Exception e) {
            logger.warning(e.getMessage());
            return JsonResult.error("发送失败,请联系管理员");
        }
    }
}
