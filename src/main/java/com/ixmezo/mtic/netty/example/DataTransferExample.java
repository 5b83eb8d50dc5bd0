/*
 * Command-line client whose args are the host, the port and the register package. It starts
 * DataTransferClient with this object, sends each stdin line through sendData and prints the code
 * and message returned. receiveData prints whatever the server delivers. When input ends, destroy
 * shuts the client down.
 */
package com.ixmezo.mtic.netty.example;

import com.ixmezo.mtic.netty.client.ConnectInfo;
import com.ixmezo.mtic.netty.client.DataTransferClient;
import com.ixmezo.mtic.netty.data.DataTransfer;
import com.ixmezo.mtic.netty.response.JsonResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 使用示例: 参数为 ip 端口 注册包; 把标准输入的每一行发送给远端服务器, 输入结束时关闭客户端
 */
public class DataTransferExample extends DataTransfer {

    @Override
    public void receiveData(String content) {
        System.out.println("收到数据:" + content);
    }

    public static void main(String[] args) throws IOException {
        DataTransferExample dataTransfer = new DataTransferExample();
        // 断线后3秒重连
        ConnectInfo connectInfo = new ConnectInfo(args[0], Integer.valueOf(args[1]), dataTransfer, 3, args[2]);
        DataTransferClient.run(connectInfo);

        BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            JsonResult result = dataTransfer.sendData(line);
            System.out.println("发送结果:" + result.getCode() + " " + result.getMsg());
        }
        DataTransferClient.destroy();
    }
}
