/*
 * Integration tests for the connection life cycle of simulated terminals: registration,
 * authentication, heartbeat, server time request, logout and plain disconnect. A test that drives
 * registration or authentication itself opens new Terminal; a test that needs an authenticated
 * terminal calls online, after which the status key and a status push are expected. The switches
 * forceAuth, registerToT809, runEnvironment and heartTimeSeconds are set on shared beans by
 * reflection and reset in finally. Effects are checked through answer frames, the database, the
 * Redis keys named monitor id plus "-vehiclestatus", and the device manager.
 */
package com.zw.protocol.t808;

import com.alibaba.fastjson2.JSONObject;
import com.zw.common.utils.Md5Helper;
import com.zw.handle.DeviceManager;
import com.zw.protocol.util.T808MessageUtil;
import com.zw.support.IntegrationTest;
import com.zw.support.Terminal;
import com.zw.support.Terminal.Frame;
import com.zw.support.WebClient;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 终端注册、鉴权、心跳、服务器时间、下线
 */
class TerminalConnectionTest extends IntegrationTest {

    /**
     * Its switch fields registerToT809, runEnvironment and heartTimeSeconds are set by reflection
     * and reset in finally.
     */
    @Autowired
    private T808MessageUtil t808MessageUtil;

    @Autowired
    private T808Handler t808Handler;

    /**
     * Looked up by device id, which is "D" followed by the monitor id, to see whether a device is
     * still online.
     */
    @Autowired
    private DeviceManager deviceManager;

    /**
     * A bound SIM gets result 0 with an auth code. An unbound SIM gets result 4, which the T808
     * standard defines as terminal not found in the database.
     */
    @Test
    void registerAnswersAuthCodeForBoundTerminalAndFourOtherwise() throws Exception {
        bind("13800000101", "1", "S101");
        try (Terminal bound = new Terminal(PORT_2013, "13800000101", false);
             Terminal unbound = new Terminal(PORT_2013, "13800000102", false)) {
            bound.send(0x0100, registerBody("TS101", "测AS101"));
            Frame ack = bound.read(0x8100);
            // The 2013 header carries the phone as 12 BCD digits, so the 11-digit SIM gains a
            // leading 0.
            assertEquals("013800000101", ack.phone);
            // The body is the 2-byte answered serial, the result byte 00, then the auth code. The
            // auth code is the bytes of the 16-character string from Md5Helper.encrypt16, computed
            // over the SIM followed by a fixed suffix.
            assertEquals("0001" + "00" + hex(Md5Helper.encrypt16("13800000101<auth-code-suffix>"), 0), ack.bodyHex());
            unbound.send(0x0100, registerBody("TS102", "测AS102"));
            // Only three bytes, serial 0001 and result 04, with no auth code.
            assertEquals("000104", unbound.read(0x8100).bodyHex());
        }
    }

    /**
     * A 2019 port answers with a 20-digit phone in the header and result 0 for a bound SIM.
     */
    @Test
    void registerOn2019PortAnswersIn2019Form() throws Exception {
        bind("13800000103", "3", "S103");
        try (Terminal terminal = new Terminal(PORT_ZHONG_WEI_2019, "13800000103", true)) {
            // The 2019 register body holds the province and city words, then the manufacturer,
            // model and terminal id in fields of 11, 30 and 30 bytes, then the plate colour and
            // the plate.
            terminal.send(0x0100, "002c012c" + hex("70107", 11) + hex("T808", 30) + hex("TS103", 30) + "02" + hex("测AS103", 0));
            Frame ack = terminal.read(0x8100);
            assertEquals("00000000013800000103", ack.phone);
            // body[2] is the result byte, after the 2-byte answered serial.
            assertEquals(0, ack.body[2]);
        }
    }

    /**
     * With forceAuth on, an unknown SIM is still refused with result 4, but its plate is written
     * to unregistered_device.
     */
    @Test
    void forceAuthSavesUnregisteredTerminal() throws Exception {
        // Removes any earlier row, so the query below can only find what this run saved.
        jdbcTemplate.update("DELETE FROM unregistered_device WHERE identification = '13800000104'");
        ReflectionTestUtils.setField(t808Handler, "forceAuth", true);
        try (Terminal terminal = new Terminal(PORT_2013, "13800000104", false)) {
            terminal.send(0x0100, registerBody("TS104", "测AS104"));
            assertEquals(4, terminal.read(0x8100).body[2]);
            assertEquals("测AS104", jdbcTemplate.queryForObject(
                    "SELECT plate FROM unregistered_device WHERE identification = '13800000104'", String.class));
        } finally {
            ReflectionTestUtils.setField(t808Handler, "forceAuth", false);
        }
    }

    /**
     * With all three switches on, registration is checked against both the binding and the 809
     * record. A wrong terminal id gives 4, the right id with the wrong plate gives 2, and both
     * right give 0 plus a 0x0100 push to the web client.
     */
    @Test
    void registerChecks809BindingAndReachesWebInRunEnvironment() throws Exception {
        bind("13800000105", "1", "S105");
        jdbcTemplate.update("REPLACE INTO t809_platform_vehicle (simcard_number, platform_id, protocol_type) VALUES ('13800000105', 'P809', '1')");
        ReflectionTestUtils.setField(t808Handler, "forceAuth", true);
        ReflectionTestUtils.setField(t808MessageUtil, "registerToT809", true);
        ReflectionTestUtils.setField(t808MessageUtil, "runEnvironment", true);
        try (WebClient web = new WebClient(WEB_PORT);
             Terminal terminal = new Terminal(PORT_2013, "13800000105", false)) {
            web.send(3338, new JSONObject(), null);
            web.read(3338);
            terminal.send(0x0100, registerBody("TXXXXX", "测AS105"));
            assertEquals(4, terminal.read(0x8100).body[2]);
            terminal.send(0x0100, registerBody("TS105", "测B0000"));
            assertEquals(2, terminal.read(0x8100).body[2]);
            terminal.send(0x0100, registerBody("TS105", "测AS105"));
            assertEquals(0, terminal.read(0x8100).body[2]);
            assertNotNull(web.read(0x0100));
        } finally {
            ReflectionTestUtils.setField(t808Handler, "forceAuth", false);
            ReflectionTestUtils.setField(t808MessageUtil, "registerToT809", false);
            ReflectionTestUtils.setField(t808MessageUtil, "runEnvironment", false);
        }
    }

    /**
     * The general answer to 0x0102 carries result 1 in three cases: a wrong code, an empty body,
     * and a well-formed code from a SIM with no binding.
     */
    @Test
    void authenticationFailsForWrongOrEmptyCodeAndUnboundTerminal() throws Exception {
        bind("13800000106", "1", "S106");
        try (Terminal bound = new Terminal(PORT_2013, "13800000106", false);
             Terminal unbound = new Terminal(PORT_2013, "13800000107", false)) {
            bound.send(0x0102, hex("0123456789abcdef", 0));
            assertEquals(1, bound.read(0x8001).result());
            bound.send(0x0102, "");
            assertEquals(1, bound.read(0x8001).result());
            unbound.send(0x0102, hex(Md5Helper.encrypt16("13800000107<auth-code-suffix>"), 0));
            assertEquals(1, unbound.read(0x8001).result());
        }
    }

    /**
     * Covers what changes at login. Before authentication, a server time request gets a general
     * answer with result 1. After online, the status key and a 3337 push appear, heartbeats are
     * answered with 0, and 0x8004 carries the server time.
     */
    @Test
    void authenticatedTerminalGetsHeartbeatAckServerTimeAndStatus() throws Exception {
        bind("13800000108", "1", "S108");
        try (WebClient web = new WebClient(WEB_PORT); Terminal early = new Terminal(PORT_2013, "13800000108", false)) {
            early.send(0x0004, "");
            assertEquals(1, early.read(0x8001).result());
            web.send(3338, new JSONObject(), null);
            web.read(3338);
            try (Terminal terminal = online(PORT_2013, "13800000108", false)) {
                // 鉴权后写入状态并推送web端
                assertTrue(await(() -> redisTemplate.hasKey("S108-vehiclestatus")));
                assertEquals("S108", web.read(3337).getJSONObject("desc").getString("monitorId"));
                terminal.send(0x0002, "");
                Frame ack = terminal.read(0x8001);
                assertEquals(0, ack.result());
                assertEquals(0x0002, ack.answeredMsgId());
                terminal.send(0x0004, "");
                // The 0x8004 body is BCD, so its hex text reads directly as yyMMddHHmmss digits;
                // it is compared with the current UTC time, within 5 seconds.
                LocalDateTime time = LocalDateTime.parse(terminal.read(0x8004).bodyHex(), DateTimeFormatter.ofPattern("yyMMddHHmmss"));
                assertTrue(Math.abs(ChronoUnit.SECONDS.between(time, LocalDateTime.now(ZoneOffset.UTC))) < 5);
                // 超过心跳时间未定位: 心跳无定位状态
                redisTemplate.delete("S108-vehiclestatus");
                // The key is deleted first so that the await below sees only the heartbeat's
                // write. A value of -1 makes any gap since the last fix exceed the limit, so the
                // status gets heartNoLocate.
                ReflectionTestUtils.setField(t808MessageUtil, "heartTimeSeconds", -1);
                terminal.send(0x0002, "");
                assertTrue(await(() -> String.valueOf(redisTemplate.opsForValue().get("S108-vehiclestatus")).contains("heartNoLocate")));
            } finally {
                // Puts the shared utility back to 300 seconds even if an assertion above fails.
                ReflectionTestUtils.setField(t808MessageUtil, "heartTimeSeconds", 300);
            }
        }
    }

    /**
     * Two ways of going offline. A 0x0003 logout is answered with 0; then the socket closes, the
     * device is dropped, its status key is removed and a 3337 push with null data is sent. Closing
     * the second terminal's socket without a logout also drops the device and its key.
     */
    @Test
    void logoutAndDisconnectTakeTheDeviceOffline() throws Exception {
        bind("13800000109", "1", "S109");
        bind("13800000110", "1", "S110");
        try (WebClient web = new WebClient(WEB_PORT)) {
            web.send(3338, new JSONObject(), null);
            web.read(3338);
            Terminal terminal = online(PORT_2013, "13800000109", false);
            assertNotNull(deviceManager.getDeviceById("DS109"));
            terminal.send(0x0003, "");
            assertEquals(0, terminal.read(0x8001).result());
            assertTrue(terminal.isClosed());
            assertNull(deviceManager.getDeviceById("DS109"));
            assertTrue(await(() -> !redisTemplate.hasKey("S109-vehiclestatus")));
            assertNotNull(web.read(m -> m.getJSONObject("desc").getIntValue("msgID") == 3337 && m.get("data") == null));

            online(PORT_2013, "13800000110", false).close();
            // Checked with await, since nothing is answered when the socket simply closes.
            assertTrue(await(() -> deviceManager.getDeviceById("DS110") == null));
            assertTrue(await(() -> !redisTemplate.hasKey("S110-vehiclestatus")));
        }
    }
}
