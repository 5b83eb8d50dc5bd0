/*
 * Holds one frame of the wire format, a length and its content bytes. The encoder writes len
 * exactly as given, so whoever builds a frame must set it to content.length.
 */
package com.ixmezo.mtic.netty.client;

/**
 * 自定义传输协议: 内容的字节长度和内容本身
 */
public class MessageProtocol {

    /**
     * 内容的UTF-8字节数
     */
    private int len;

    /**
     * 内容
     */
    private byte[] content;

    public MessageProtocol() {
    }

    public MessageProtocol(int len, byte[] content) {
        this.len = len;
        this.content = content;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
