/*
 * Holds the settings for one client connection: server address and port, the DataTransfer that
 * receives data and is given the channel id, the seconds to wait before reconnecting, and the text
 * sent right after connecting. The same instance is passed to the initializer, handler and
 * listener, and is read again on every reconnect, so a setter change applies to later attempts.
 */
package com.ixmezo.mtic.netty.client;

import com.ixmezo.mtic.netty.data.DataTransfer;

public class ConnectInfo {
    private String ip;
    /**
     * Passed to Bootstrap.connect as an int, so a null port fails when it is unboxed.
     */
    private Integer port;
    private DataTransfer dataTransfer;
    /**
     * Delay in seconds before a reconnect; both the connect listener and channelInactive unbox it
     * when scheduling, so it must not be null.
     */
    private Integer retryTime;
    /**
     * 连接建立后发送的注册包
     */
    private String registerPackage;

    public ConnectInfo(String ip, Integer port, DataTransfer dataTransfer, Integer retryTime, String registerPackage) {
        this.ip = ip;
        this.port = port;
        this.dataTransfer = dataTransfer;
        this.retryTime = retryTime;
        this.registerPackage = registerPackage;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public DataTransfer getDataTransfer() {
        return dataTransfer;
    }

    public void setDataTransfer(DataTransfer dataTransfer) {
        this.dataTransfer = dataTransfer;
    }

    public Integer getRetryTime() {
        return retryTime;
    }

    public void setRetryTime(Integer retryTime) {
        this.retryTime = retryTime;
    }

    public String getRegisterPackage() {
        return registerPackage;
    }

    public void setRegisterPackage(String registerPackage) {
        this.registerPackage = registerPackage;
    }
}
