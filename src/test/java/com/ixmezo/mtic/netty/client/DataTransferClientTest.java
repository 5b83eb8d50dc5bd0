/*
 * Runs the real client against a loopback ServerSocket that acts as the peer and reads and writes
 * frames by hand. Tests run in @Order sequence and share static state, namely the transfer, the
 * ConnectInfo and the accepted peer socket. Each test therefore relies on the connection the
 * previous one left behind. Every wait is capped at 10 seconds, either through a blocking queue
 * poll or the await loop.
 */
package com.ixmezo.mtic.netty.client;

import com.ixmezo.mtic.netty.data.DataTransfer;
import com.ixmezo.mtic.netty.response.JsonResult;
import com.ixmezo.mtic.netty.response.ResultCode;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Every test that calls DataTransferClient.run, against a plain-socket peer; destroy comes last
 * because it shuts the shared event loop group.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DataTransferClientTest {

    /**
     * Collects decoded messages in a thread-safe queue, so the test thread can poll for what the
     * client delivers on its own threads.
     */
    static class QueueTransfer extends DataTransfer {
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();

        @Override
        public void receiveData(String content) {
            received.add(content);
        }
    }

    static ServerSocket server;
    static Socket peer;
    static final QueueTransfer transfer = new QueueTransfer();
    static ConnectInfo connectInfo;

    @BeforeAll
    static void startPeer() throws IOException {
        // Port 0 takes any free port. The accept timeout makes a missing connection fail the test
        // instead of hanging.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10_000);
        connectInfo = new ConnectInfo("127.0.0.1", server.getLocalPort(), transfer, 1, "注册包");
    }

    @AfterAll
    static void stopPeer() throws IOException {
        server.close();
    }

    static Socket accept() throws IOException {
        Socket socket = server.accept();
        socket.setSoTimeout(10_000);
        return socket;
    }

    /**
     * Reads one frame the way the client's encoder writes it: a big-endian int length, then
     * exactly that many UTF-8 bytes. readFully blocks until all of them arrive or the socket
     * timeout fires.
     */
    static String readFrame(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] content = new byte[in.readInt()];
        in.readFully(content);
        return new String(content, StandardCharsets.UTF_8);
    }

    /**
     * Polls every 10 ms and fails with a message after 10 s. It is used for flags the client
     * changes on its own threads.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < end, "condition not met in 10 s");
            Thread.sleep(10);
        }
    }

    @Test
    @Order(1)
    void connectSendsRegisterPackageFirst() throws Exception {
        DataTransferClient.run(connectInfo);
        peer = accept();
        assertEquals("注册包", readFrame(peer));
        // The connected flag is polled because it may not be true yet when the register frame
        // reaches the peer.
        await(transfer::isConnectSuccess);
    }

    @Test
    @Order(2)
    void sendDataWritesFramesInOrder() throws Exception {
        // Each readFrame consumes exactly one frame, so the two reads check both content and call
        // order. For example, 你好 arrives as length 6 followed by 6 UTF-8 bytes.
        JsonResult first = transfer.sendData("你好");
        JsonResult second = transfer.sendData("world");
        assertEquals(ResultCode.SUCCESS.getCode(), first.getCode());
        assertEquals(ResultCode.SUCCESS.getCode(), second.getCode());
        assertEquals("你好", readFrame(peer));
        assertEquals("world", readFrame(peer));
    }

    @Test
    @Order(3)
    void framesInOneWriteReachReceiveDataInOrder() throws Exception {
        // Both frames leave in a single socket write, so the client's decoder has to split one
        // read into two messages.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String text : new String[]{"第一", "second"}) {
            byte[] content = text.getBytes(StandardCharsets.UTF_8);
            out.writeInt(content.length);
            out.write(content);
        }
        peer.getOutputStream().write(bytes.toByteArray());
        assertEquals("第一", transfer.received.poll(10, TimeUnit.SECONDS));
        assertEquals("second", transfer.received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    @Order(4)
    void sendDataWithoutConnectionReturnsError() {
        // A transfer never passed to run has no connection, so sendData returns the error result
        // rather than throwing.
        JsonResult result = new QueueTransfer().sendData("数据");
        assertEquals(ResultCode.UNKNOWN_ERROR.getCode(), result.getCode());
        assertEquals("发送失败,请联系管理员", result.getMsg());
    }

    @Test
    @Order(5)
    void refusedConnectRetriesWithChangedSettings() throws Exception {
        int deadPort;
        // Binding and closing at once leaves a port with nothing listening, so the first connect
        // is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            deadPort = closed.getLocalPort();
        }
        ConnectInfo retried = new ConnectInfo("127.0.0.1", deadPort, new QueueTransfer(), 1, "重连");
        DataTransferClient.run(retried);
        // The port is changed after run. The register frame reaching the test server shows that
        // the retry used the updated port rather than the value given at start.
        retried.setPort(server.getLocalPort());
        // Left open: closing it would make this client reconnect during the next test.
        assertEquals("重连", readFrame(accept()));
    }

    @Test
    @Order(6)
    void droppedConnectionReconnects() throws Exception {
        // Closing the peer's end drops the connection. The test waits for the flag to clear, then
        // for a reconnect, which again sends the register package first.
        peer.close();
        await(() -> !transfer.isConnectSuccess());
        peer = accept();
        assertEquals("注册包", readFrame(peer));
        await(transfer::isConnectSuccess);
        assertEquals(ResultCode.SUCCESS.getCode(), transfer.sendData("再见").getCode());
        assertEquals("再见", readFrame(peer));
    }

    @Test
    @Order(7)
    void destroyShutsDownGroupAndChannel() {
        // Must come last, because it shuts down the group, channel and cachePool that every
        // earlier test shared.
        DataTransferClient.destroy();
        assertTrue(DataTransferClient.group.isTerminated());
        assertFalse(DataTransferClient.channelFuture.channel().isOpen());
        assertTrue(CustomExecutors.cachePool.isShutdown());
        assertFalse(transfer.isConnectSuccess());
    }
}
