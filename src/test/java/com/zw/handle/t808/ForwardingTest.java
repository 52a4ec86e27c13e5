/*
 * Integration tests run against the live servers. They cover three things: forwarding of terminal
 * frames to third-party platforms registered from the web side, terminals that reach the server
 * through a third-party platform's address, and recording of every frame received and sent. Each
 * test binds its own sim card and monitor, links platforms through third_platform_vehicle, and
 * sends 3340 for every platform it registered before returning.
 */
package com.zw.handle.t808;

import com.alibaba.fastjson2.JSONObject;
import com.zw.handle.DeviceManager;
import com.zw.support.IntegrationTest;
import com.zw.support.Terminal;
import com.zw.support.WebClient;

import java.net.InetAddress;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 第三方转发、第三方接入、指令记录
 */
class ForwardingTest extends IntegrationTest {

    /**
     * Forwarded frames appear on this topic; poll picks them out by the uuid in each record's desc
     * block.
     */
    private static final String T808_TOPIC = "zw_t808_forward";

    @Autowired
    private DeviceManager deviceManager;

    /**
     * Builds the data part of the platform messages: the platform id plus the IP its connection is
     * expected from.
     */
    private static JSONObject platform(String id, String ip) {
        JSONObject platform = new JSONObject();
        platform.put("id", id);
        platform.put("platformIp", ip);
        return platform;
    }

    @Test
    void subscribedTerminalFramesAreForwardedToEachPlatformButTheSender() throws Exception {
        // Both platforms are linked to the same sim card, so both are candidates for each of its
        // frames.
        bind("13800000501", "1", "F501");
        jdbcTemplate.update("REPLACE INTO third_platform_vehicle (platform_id, simcard_number) VALUES ('TP501', '13800000501')");
        jdbcTemplate.update("REPLACE INTO third_platform_vehicle (platform_id, simcard_number) VALUES ('TP502', '13800000501')");
        watch(T808_TOPIC);
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000501", false)) {
            // After 3339, frames start reaching that platform, as the first poll shows; TP502 gets
            // the loopback address and TP501 a different one.
            web.send(3339, new JSONObject(), platform("TP501", "127.0.0.9"));
            web.send(3339, new JSONObject(), platform("TP502", "127.0.0.1"));
            // The pause gives the registrations time to take effect before the terminal sends.
            Thread.sleep(300);
            // A 0x0002 frame with an empty body is the one expected to be forwarded.
            terminal.send(0x0002, "");
            JSONObject record = poll(T808_TOPIC, r -> "TP501".equals(r.getJSONObject("desc").getString("uuid")));
            assertEquals("F501", record.getJSONObject("desc").getString("monitorId"));
            assertNotNull(record.getJSONObject("data").getJSONArray("original"));
            // 来自平台自身地址的数据不回传给该平台
            assertNull(poll(T808_TOPIC, r -> "TP502".equals(r.getJSONObject("desc").getString("uuid"))));
            // After 3340 for TP501, the next frame must no longer reach it.
            web.send(3340, new JSONObject(), platform("TP501", "127.0.0.9"));
            Thread.sleep(300);
            terminal.send(0x0002, "");
            assertNull(poll(T808_TOPIC, r -> "TP501".equals(r.getJSONObject("desc").getString("uuid"))));
            // Also deregisters TP502 so no subscription leaks into other tests.
            web.send(3340, new JSONObject(), platform("TP502", "127.0.0.1"));
        }
    }

    @Test
    void thirdPartyConnectionCarriesTerminalsWithoutAuthenticationUntilTheyGoQuiet() throws Exception {
        bind("13800000503", "1", "F503");
        jdbcTemplate.update("REPLACE INTO third_platform_vehicle (platform_id, simcard_number) VALUES ('TP503', '13800000503')");
        // Setting forwardOnLinTime to 0 and reloading the system params lets the device seen
        // through the platform connection disappear within the test, as the await below checks.
        ReflectionTestUtils.setField(deviceManager, "forwardOnLinTime", 0);
        deviceManager.initSystemParam();
        try (WebClient web = new WebClient(WEB_PORT)) {
            web.send(3339, new JSONObject(), platform("TP503", "127.0.0.2"));
            Thread.sleep(300);
            try (Terminal thirdParty = new Terminal(PORT_2013, "13800000503", false, InetAddress.getByName("127.0.0.2"))) {
                thirdParty.send(0x0200, location(0, ""));
                // A 0x8001 result of 0 shows that the frame was accepted.
                assertEquals(0, thirdParty.read(0x8001).result());
                assertTrue(await(() -> deviceManager.getDeviceById("DF503") == null));
            }
            web.send(3340, new JSONObject(), platform("TP503", "127.0.0.2"));
        } finally {
            // Restored in finally, so a failing assertion does not leave the zero value for later
            // tests.
            ReflectionTestUtils.setField(deviceManager, "forwardOnLinTime", 5);
            deviceManager.initSystemParam();
        }
    }

    @Test
    void everyFrameReceivedAndSentIsLogged() throws Exception {
        bind("13800000504", "1", "F504");
        // This topic gets one record for each frame in either direction.
        watch("zw_instruct");
        try (Terminal terminal = online(PORT_2013, "13800000504", false)) {
            terminal.send(0x0002, "");
            terminal.read(0x8001);
            JSONObject up = poll("zw_instruct", r -> "13800000504".equals(r.getString("onlineNum")) && r.getIntValue("msgId") == 2);
            // Received frames carry isUp 0 and sent ones isUp 1, as asserted here.
            assertEquals(0, up.getIntValue("isUp"));
            assertEquals("F504", up.getString("monitorId"));
            assertEquals(1, up.getIntValue("protocol"));
            // The hex starts with message ID 0002, zero properties and the mobile as 6 BCD bytes
            // (013800000504), following the 2013 header layout.
            assertTrue(up.getString("instruct").toLowerCase().startsWith("000200000138000005040002"));
            JSONObject down = poll("zw_instruct", r -> "13800000504".equals(r.getString("onlineNum")) && r.getIntValue("msgId") == 0x8001);
            assertEquals(1, down.getIntValue("isUp"));
            assertEquals("F504", down.getString("monitorId"));
        }
    }
}
