/*
 * Integration tests for the web side. They cover client registration and idle closing, web
 * commands that reach an online terminal with checks on the encoded bodies, and platform notices
 * that count devices, update monitor info and unbind a device. Each message is sent through
 * WebClient as a numeric code, a desc object and a data object.
 */
package com.zw.handle.web;

import com.alibaba.fastjson2.JSONObject;
import com.zw.handle.DeviceManager;
import com.zw.protocol.web.server.WebServer;
import com.zw.support.IntegrationTest;
import com.zw.support.Terminal;
import com.zw.support.Terminal.Frame;
import com.zw.support.WebClient;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * web端: 客户端管理、下发指令、平台通知
 */
class WebSideTest extends IntegrationTest {

    @Autowired
    private WebServer webServer;

    @Autowired
    private DeviceManager deviceManager;

    @SuppressWarnings("unchecked")
    private static Map<String, Object> clients() {
        return (Map<String, Object>) ReflectionTestUtils.getField(WebClientManager.class, "CLIENTS");
    }

    @Test
    void clientsAreRegisteredRemovedAndClosedWhenIdle() throws Exception {
        WebClient web = new WebClient(WEB_PORT);
        // A 3338 round trip first, so the server has handled this client before the map is
        // checked.
        web.send(3338, new JSONObject(), null);
        web.read(3338);
        String address = web.address();
        assertTrue(clients().containsKey(address));
        web.close();
        // Removal happens asynchronously after close, hence await.
        assertTrue(await(() -> !clients().containsKey(address)));
        // Only connections opened after this see the 1-second value, because the idle handler is
        // built per connection.
        ReflectionTestUtils.setField(webServer, "writerIdleSeconds", 1);
        try (WebClient idle = new WebClient(WEB_PORT)) {
            // The fresh connection is expected to be closed after one second without server
            // writes.
            assertTrue(idle.isClosed());
        } finally {
            // Restored in finally so later tests get the long idle time back.
            ReflectionTestUtils.setField(webServer, "writerIdleSeconds", 600);
        }
    }

    @Test
    void commandsReachTheOnlineDeviceAndOfflineDeviceIsAnswered() throws Exception {
        bind("13800000401", "1", "W401");
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000401", false)) {
            web.send(0x8900, desc("deviceId", "DW401"), JSONObject.parseObject("{\"type\":241}"));
            // Type 241 is 0xf1, the first byte of the expected body.
            assertEquals("f101e50100", terminal.read(0x8900).bodyHex());
            web.send(0x8201, desc("deviceId", "DW401"), null);
            // A null data object yields an empty body.
            assertEquals(0, terminal.read(0x8201).body.length);
            web.send(0x8300, desc("deviceId", "DW401"), JSONObject.parseObject("{\"flag\":8,\"text\":\"hello\"}"));
            // The flag byte 08 followed by "hello" as single-byte characters.
            assertEquals("0868656c6c6f", terminal.read(0x8300).bodyHex());
            web.send(0x8103, desc("deviceId", "DW401"), JSONObject.parseObject(
                    "{\"parametersCount\":1,\"paramItems\":[{\"paramId\":1,\"paramLength\":4,\"paramValue\":30}]}"));
            Frame param = terminal.read(0x8103);
            // Count 1, parameter ID 1 as 4 bytes, length 4, then the value 30 = 0x1e as 4 bytes.
            assertEquals("01" + "00000001" + "04" + "0000001e", param.bodyHex());
            web.send(0x8201, desc("deviceId", "NOT-ONLINE"), null);
            // For a device that is not online, the web client itself gets a 0x8201 answer with
            // online false.
            assertFalse(web.read(0x8201).getJSONObject("data").getBooleanValue("online"));
        }
    }

    @Test
    void platformNoticesCountUpdateAndUnbind() throws Exception {
        bind("13800000402", "1", "W402");
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000402", false)) {
            // Waits for the vehicle status key in Redis so the counts below include this terminal.
            assertTrue(await(() -> redisTemplate.hasKey("W402-vehiclestatus")));
            web.send(3338, new JSONObject(), null);
            JSONObject count = web.read(3338).getJSONObject("data");
            // Uses >= because terminals from other tests may also be counted.
            assertTrue(count.getIntValue("onlineCount") >= 1);
            assertTrue(count.getJSONObject("deviceCount").getJSONArray("vInts").getIntValue(1) >= 1);
            assertTrue(count.getJSONObject("deviceCount").getIntValue("runCount") >= 1);

            JSONObject monitor = JSONObject.parseObject("{\"monitorId\":\"W402\",\"monitorName\":\"测B402\",\"deviceType\":\"1\","
                    + "\"deviceId\":\"DW402\",\"simcardNumber\":\"13800000402\",\"plateColor\":\"1\",\"monitorType\":0}");
            // 3341 carries the full monitor record keyed by mobile; the new name reaches the
            // device manager asynchronously.
            web.send(3341, desc("mobile", "13800000402"), monitor);
            assertTrue(await(() -> "测B402".equals(deviceManager.getDeviceById("DW402").getMonitorName())));

            web.send(3342, desc("deviceId", "DW402"), null);
            // 3342 for the device closes its terminal connection and removes it from the device
            // manager.
            assertTrue(terminal.isClosed());
            assertTrue(await(() -> deviceManager.getDeviceById("DW402") == null));
        }
    }
}
