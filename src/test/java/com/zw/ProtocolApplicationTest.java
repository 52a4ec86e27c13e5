package com.zw;

import com.zw.support.IntegrationTest;

import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 整个服务启动后, 808端口与web端口可连接
 */
class ProtocolApplicationTest extends IntegrationTest {

    @Test
    void portsAcceptConnections() throws Exception {
        for (int port : new int[]{PORT_2013, PORT_ZHONG_WEI_2019, PORT_SI_CHUAN_2019, WEB_PORT}) {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
                assertTrue(socket.isConnected());
            }
        }
    }
}
