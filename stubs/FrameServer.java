/*
 * Stand-in for the remote server, which can't be had here; it is not part of the library.
 * Plain JDK, started with: java stubs/FrameServer.java PORT
 * Listens on 127.0.0.1, takes any number of clients (a thread each), reads frames (a 4-byte
 * big-endian length, then that many UTF-8 bytes), prints each with the client's address and sends
 * it back to that client as a frame.
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class FrameServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("FrameServer listening on 127.0.0.1:" + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    static void serve(Socket client) {
        String address = client.getRemoteSocketAddress().toString();
        System.out.println(address + " connected");
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            while (true) {
                byte[] content = new byte[in.readInt()];
                in.readFully(content);
                System.out.println(address + ": " + new String(content, StandardCharsets.UTF_8));
                out.writeInt(content.length);
                out.write(content);
                out.flush();
            }
        } catch (EOFException e) {
            System.out.println(address + " closed");
        } catch (IOException e) {
            System.out.println(address + " " + e.getMessage());
        }
    }
}
