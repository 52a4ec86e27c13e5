/*
 * Integration tests that bind a SIM card to a monitor, bring a simulated terminal online and send
 * location reports, a location query answer, batch uploads and a base-station point. They then
 * check the platform's general answers, the records polled from the location topic and the pushes
 * read by a web client. Each test uses its own SIM and monitor id, so pollLocation can pick that
 * test's records out of the shared topic by monitorId. A test that changes the verification
 * component by reflection restores the field in finally, because that bean is shared by every
 * test. validityRules calls the checker directly, without any terminal.
 */
package com.zw.protocol.t808;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.component.T809VerificationData;
import com.zw.support.IntegrationTest;
import com.zw.support.Terminal;
import com.zw.support.Terminal.Frame;
import com.zw.support.WebClient;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 位置汇报、位置查询应答、批量上传、基站定位
 */
class LocationTest extends IntegrationTest {

    /**
     * Topic whose records carry each point under locationInfo; pollLocation filters it by that
     * object's monitorId.
     */
    private static final String LOCATION_TOPIC = "zw_location";

    /**
     * Validity checker taken from the application context; the report handling in these tests is
     * expected to see any field changed on it here.
     */
    @Autowired
    private T809VerificationData verificationData;

    /**
     * Returns the locationInfo of the record that poll delivers for this monitor; the batch test
     * calls it twice in a row and expects two successive points.
     */
    private JSONObject pollLocation(String monitorId) {
        return poll(LOCATION_TOPIC, r -> monitorId.equals(r.getJSONObject("locationInfo").getString("monitorId")))
                .getJSONObject("locationInfo");
    }

    /**
     * Scans gpsAttachInfoList for the first entry whose gpsAttachInfoID equals id and returns it,
     * or null if no entry matches. Callers chain getJSONObject on the result, so an attachment
     * that was not decoded ends the test with a NullPointerException rather than a failed
     * assertion.
     */
    private static JSONObject attach(JSONObject locationInfo, int id) {
        JSONArray list = locationInfo.getJSONArray("gpsAttachInfoList");
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getIntValue("gpsAttachInfoID") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Covers one report end to end (ack result, topic record, web push) and then the ack result
     * chosen from the alarm flags and from the video alarm attachment.
     */
    @Test
    void reportGoesToKafkaAndWebAndAlarmBitsAreAnsweredWithFour() throws Exception {
        bind("13800000201", "1", "L201");
        // Binds the SIM to platform P201 so that the record's t809PlatList has an entry to check.
        jdbcTemplate.update("REPLACE INTO t809_platform_vehicle (simcard_number, platform_id, protocol_type) VALUES ('13800000201', 'P201', '1')");
        watch(LOCATION_TOPIC);
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000201", false)) {
            // The 3338 exchange comes before any expected push, and its reply is read so that it
            // is not taken for a later message.
            web.send(3338, new JSONObject(), null);
            web.read(3338);
            // The first argument is the alarm flag word, as the loop below shows. With 0 and no
            // attachment, the ack result is 0 and the point has latitude 22.54591, speed 30.0 and
            // invalid 1.
            terminal.send(0x0200, location(0, ""));
            assertEquals(0, terminal.read(0x8001).result());
            JSONObject record = pollLocation("L201");
            assertEquals(1, record.getIntValue("invalid"));
            assertEquals(22.54591, record.getDoubleValue("originalLatitude"), 1e-6);
            assertEquals(30.0, record.getDoubleValue("speed"), 1e-6);
            assertEquals("P201", record.getJSONArray("t809PlatList").getJSONObject(0).getString("platformId"));
            JSONObject toWeb = web.read(0x0200);
            assertEquals("L201", toWeb.getJSONObject("data").getString("monitorId"));
            // 2013版: 紧急报警(0)与危险预警(3)应答4, 超速(1)应答0; 视频报警附加信息(0x14)第6位应答4
            for (long[] alarmResult : new long[][]{{1, 4}, {1 << 3, 4}, {1 << 1, 0}}) {
                // Each pair is {alarm flags, expected ack result}. Flag 1 (bit 0) and 1 << 3 = 8
                // (bit 3) are answered with 4, while 1 << 1 = 2 (bit 1) is answered with 0 on this
                // 2013 port.
                terminal.send(0x0200, location(alarmResult[0], ""));
                assertEquals(alarmResult[1], terminal.read(0x8001).result());
            }
            // The alarm flags are 0 here, so the result 4 comes from the 0x14 attachment alone.
            terminal.send(0x0200, location(0, "140400000040"));
            assertEquals(4, terminal.read(0x8001).result());
        }
    }

    /**
     * Two 809 platforms of protocol types 1 and 2 are bound. With only type 2 in
     * effectProtocolTypeSet, a valid point is listed for both platforms, while an unlocated point
     * is listed only for the type 1 platform.
     */
    @Test
    void locationRecordCarries809Platforms() throws Exception {
        bind("13800000202", "1", "L202");
        jdbcTemplate.update("REPLACE INTO t809_platform_vehicle (simcard_number, platform_id, protocol_type) VALUES ('13800000202', 'P202A', '1')");
        jdbcTemplate.update("REPLACE INTO t809_platform_vehicle (simcard_number, platform_id, protocol_type) VALUES ('13800000202', 'P202B', '2')");
        // The old set is kept so that finally can put it back; leaving {"2"} in place would change
        // which platforms the records of later tests list.
        Object types = ReflectionTestUtils.getField(verificationData, "effectProtocolTypeSet");
        ReflectionTestUtils.setField(verificationData, "effectProtocolTypeSet", Set.of("2"));
        watch(LOCATION_TOPIC);
        try (Terminal terminal = online(PORT_2013, "13800000202", false)) {
            terminal.send(0x0200, location(0, ""));
            assertEquals(2, pollLocation("L202").getJSONArray("t809PlatList").size());
            // 未定位(无效)数据不转发给只接收有效数据的809协议类型
            terminal.send(0x0200, location(0, 0, 22.54591, 113.94371, 300, LocalDateTime.now(), ""));
            // The second argument 0 is the status word, where the far point in
            // authenticationClearsDriftCache passes 2. Speed 300 is in tenths, i.e. 30.0. The
            // record gets invalidType 1, the code that validityRules expects for status 0.
            JSONObject invalid = pollLocation("L202");
            assertEquals(1, invalid.getIntValue("invalidType"));
            assertEquals("P202A", invalid.getJSONArray("t809PlatList").getJSONObject(0).getString("platformId"));
            assertEquals(1, invalid.getJSONArray("t809PlatList").size());
        } finally {
            ReflectionTestUtils.setField(verificationData, "effectProtocolTypeSet", types);
        }
    }

    /**
     * Three terminals on different protocol ports each send one report. The checks read decoded
     * attachment fields from each monitor's record, fetched by attachment id through attach.
     */
    @Test
    void attachmentsOfSeveralProtocolTypesAreDecoded() throws Exception {
        bind("13800000203", "3", "L203");
        bind("13800000204", "10", "L204");
        bind("13800000205", "1", "L205");
        watch(LOCATION_TOPIC);
        // The third argument to online is true for both 2019 ports and false for the 2013 port.
        try (Terminal zhongWei = online(PORT_ZHONG_WEI_2019, "13800000203", true);
             Terminal siChuan = online(PORT_SI_CHUAN_2019, "13800000204", true);
             Terminal f3 = online(PORT_2013, "13800000205", false)) {
            // 中位2019 0xE1 高级驾驶辅助报警 + 2019版外部温度(0x06, 最高位为符号位); 2019版危险预警(3)不在应答4之列
            zhongWei.send(0x0200, location(1 << 3, "e10e" + "00000007" + "00000001" + "01" + "3c" + "0a" + "01" + "02" + "00" + "06028005"));
            // Nonzero alarm flags (bit 3) still give result 0 here, unlike the 2013 report in the
            // first test.
            assertEquals(0, zhongWei.read(0x8001).result());
            JSONObject zhongWeiInfo = pollLocation("L203");
            assertEquals(7, attach(zhongWeiInfo, 0xE1).getJSONObject("driveAssistInfo").getIntValue("warnId"));
            assertEquals(-5, attach(zhongWeiInfo, 0x06).getIntValue("temperature"));
            // 川标2019 0x64 车道偏离报警
            String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"));
            // Payload of the 0x64 attachment; the current time from now appears twice in it.
            String warning = "00000009" + "01" + "01" + "02" + "3c" + "0a" + "01" + "01" + "02"
                    + "3c" + "000a" + "0158060e" + "06cab1d4" + now + "0003" + hex("TS204", 30) + now + "010100";
            siChuan.send(0x0200, location(0, "6446" + warning));
            JSONObject info = attach(pollLocation("L204"), 0x64).getJSONObject("warningInfo");
            assertEquals(9, info.getIntValue("warnId"));
            // Only the presence of alarmId is checked, not its value.
            assertNotNull(info.getJSONObject("alarmSign").getString("alarmId"));
            // F3传感器: 油量(0x41) + 温度(0x21)
            String oil = "4120" + "80" + "000064" + "00000b9b" + "00000b9b" + "00000000" + "00000000" + "000003e8" + "000001f4" + "00000064";
            String temperature = "210c" + "80" + "00" + "0b9b" + "00000000" + "0000" + "0000";
            // One F3 attachment carries both the oil block and the temperature block. The record
            // exposes them as the arrays oilMass and temperatureSensor, which are checked through
            // their first elements.
            f3.send(0x0200, location(0, "f331" + "02" + oil + temperature));
            JSONObject f3Info = pollLocation("L205");
            assertEquals(100.0, f3Info.getJSONArray("oilMass").getJSONObject(0).getDoubleValue("oilMass"), 1e-6);
            assertEquals(240, f3Info.getJSONArray("temperatureSensor").getJSONObject(0).getIntValue("temperature"));
        }
    }

    /**
     * A forklift attachment on a 2013 report produces an alarm push with message id 0x0C11 to the
     * web client. The report is still acknowledged by a general answer for 0x0200.
     */
    @Test
    void forkliftAlarmReachesWeb() throws Exception {
        bind("13800000206", "1", "L206");
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000206", false)) {
            web.send(3338, new JSONObject(), null);
            web.read(3338);
            terminal.send(0x0200, location(0, "f518" + "00000001" + "00000002" + "31323334353637" + "261210153000" + "010100"));
            // The alarm sign sits under data.msgBody.alarmSign of the 0x0C11 push; the test
            // expects id "1234567" and serial number 1 from the attachment.
            JSONObject alarm = web.read(0x0C11).getJSONObject("data").getJSONObject("msgBody").getJSONObject("alarmSign");
            assertEquals("1234567", alarm.getString("id"));
            assertEquals(1, alarm.getIntValue("serialNumber"));
            assertEquals(0x0200, terminal.read(0x8001).answeredMsgId());
        }
    }

    /**
     * Calls checkValidity directly with one reused monitor and one reused gps object. Each row is
     * {status, speed, latitude, longitude, time, expected code}, and every row sets all five
     * fields. The expected codes are: status 0 gives 1, yesterday's time gives 2, speed 200 gives
     * 3, half an hour ahead gives 4, latitude 0 gives 5, a normal point gives 0, and a jump to
     * 39.9, 116.4 gives 6.
     */
    @Test
    void validityRules() {
        MonitorInfo monitor = new MonitorInfo();
        T808GpsInfo gpsInfo = new T808GpsInfo();
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"));
        // The half-hour-ahead row expects 4 only while that time is still today. Near midnight the
        // time falls on the next date, and the row then expects 2, like the yesterday row. Row
        // order matters: the row expecting 6 comes right after the row accepted with 0 at 22.5,
        // 113.9.
        Object[][] cases = {
                {0L, 30.0, 22.5, 113.9, now, 1},
                {2L, 30.0, 22.5, 113.9, LocalDateTime.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyMMddHHmmss")), 2},
                {2L, 200.0, 22.5, 113.9, now, 3},
                {2L, 30.0, 22.5, 113.9, LocalDateTime.now().plusMinutes(30).format(DateTimeFormatter.ofPattern("yyMMddHHmmss")), LocalDateTime.now().plusMinutes(30).toLocalDate().equals(LocalDateTime.now().toLocalDate()) ? 4 : 2},
                {2L, 30.0, 0.0, 113.9, now, 5},
                {2L, 30.0, 22.5, 113.9, now, 0},
                {2L, 30.0, 39.9, 116.4, now, 6}};
        // All rows share this monitor id, so the last row is judged against the points of the
        // earlier rows.
        monitor.setMonitorId("RULES");
        for (Object[] c : cases) {
            gpsInfo.setStatus((Long) c[0]);
            gpsInfo.setSpeed((Double) c[1]);
            gpsInfo.setLatitude((Double) c[2]);
            gpsInfo.setLongitude((Double) c[3]);
            gpsInfo.setTime((String) c[4]);
            assertEquals(c[5], verificationData.checkValidity(gpsInfo, monitor));
        }
    }

    /**
     * A far jump gives drift code 6, and a new login clears what that code was measured against.
     * After reconnecting, the same far point is recorded with invalid 1, as the first report was.
     */
    @Test
    void authenticationClearsDriftCache() throws Exception {
        bind("13800000207", "1", "L207");
        watch(LOCATION_TOPIC);
        // This terminal is not opened in try-with-resources because it must be closed before the
        // second login.
        Terminal terminal = online(PORT_2013, "13800000207", false);
        terminal.send(0x0200, location(0, ""));
        assertEquals(1, pollLocation("L207").getIntValue("invalid"));
        // Status 2 and speed 300 (30.0) at 39.9, 116.4, far from the first report's latitude
        // 22.54591. The same frame is sent again after the reconnect.
        String far = location(0, 2, 39.9, 116.4, 300, LocalDateTime.now(), "");
        terminal.send(0x0200, far);
        assertEquals(6, pollLocation("L207").getIntValue("invalidType"));
        terminal.close();
        try (Terminal again = online(PORT_2013, "13800000207", false)) {
            again.send(0x0200, far);
            assertEquals(1, pollLocation("L207").getIntValue("invalid"));
        }
    }

    /**
     * A web 0x8201 query reaches the terminal with an empty body. The terminal's 0x0201 answer
     * echoes the query's serial, and the web client receives that serial back as msgSNACK.
     */
    @Test
    void locationQueryAnswerReachesWeb() throws Exception {
        bind("13800000208", "1", "L208");
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000208", false)) {
            web.send(0x8201, desc("deviceId", "DL208"), null);
            Frame query = terminal.read(0x8201);
            assertEquals(0, query.body.length);
            // The query's serial, read big-endian from raw bytes 10 and 11; the bytes 0x00 0x07
            // give 7.
            int querySn = ((query.raw[10] & 0xFF) << 8) | (query.raw[11] & 0xFF);
            // The answer body is the 2-byte serial written as four hex digits (7 gives "0007"),
            // followed by a plain location body.
            terminal.send(0x0201, String.format("%04x", querySn) + location(0, ""));
            assertEquals(0, terminal.read(0x8001).result());
            assertEquals(querySn, web.read(0x0201).getJSONObject("data").getJSONObject("msgBody").getIntValue("msgSNACK"));
        }
    }

    /**
     * Each batch of two points is answered once. Both points reach the topic in order. The web
     * client gets only the last point for type 0, but both points for type 1.
     */
    @Test
    void batchPointsAllGoToKafkaAndOnlyLastNormalOneToWeb() throws Exception {
        bind("13800000209", "1", "L209");
        watch(LOCATION_TOPIC);
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000209", false)) {
            web.send(3338, new JSONObject(), null);
            web.read(3338);
            for (int type = 0; type <= 1; type++) {
                // Speeds 100 and 200 are in tenths and are checked below as 10.0 and 20.0; the
                // first point is 20 seconds old and the second 10 seconds old.
                String first = location(0, 2, 22.54591, 113.94371, 100, LocalDateTime.now().minusSeconds(20), "");
                String second = location(0, 2, 22.54591, 113.94371, 200, LocalDateTime.now().minusSeconds(10), "");
                // The 0x0704 body is the item count 0002, the type byte, then each point prefixed
                // by its length 0x001c. That length is 28 bytes, the size of a base location body
                // in the T808 standard.
                terminal.send(0x0704, "0002" + String.format("%02x", type) + "001c" + first + "001c" + second);
                Frame ack = terminal.read(0x8001);
                assertEquals(0x0704, ack.answeredMsgId());
                assertEquals(10.0, pollLocation("L209").getDoubleValue("speed"), 1e-6);
                assertEquals(20.0, pollLocation("L209").getDoubleValue("speed"), 1e-6);
                JSONObject toWeb = web.read(0x0200);
                // Type 0 pushes only the later point (20.0); type 1 pushes both points, the
                // earlier one first.
                assertEquals(type == 0 ? 20.0 : 10.0, toWeb.getJSONObject("data").getDoubleValue("speed"), 1e-6);
                if (type == 1) {
                    assertEquals(20.0, web.read(0x0200).getJSONObject("data").getDoubleValue("speed"), 1e-6);
                }
                // read returns null here: no further general answer arrives, so each batch got
                // exactly one.
                assertNull(terminal.read(0x8001));
            }
        }
    }

    /**
     * A five-minute-old report with zero coordinates and only a base-station attachment is located
     * from that attachment. The terminal is also sent a 0x8103 parameter setting.
     */
    @Test
    void baseStationPointIsLocatedAndOldPointGetsTimingParameter() throws Exception {
        bind("13800000210", "1", "L210");
        watch(LOCATION_TOPIC);
        // Base-station attachment body, wrapped in an f327 item when sent below.
        String lbs = "0824" + "01" + "0000003c" + "01" + "01" + "000000" + "00" + "01"
                + "01cc" + "0000" + "2530" + "0e57" + "0000" + "0000" + "c4" + "0000" + "0000" + "00" + "00" + "0000" + "00" + "00" + "00";
        try (Terminal terminal = online(PORT_2013, "13800000210", false)) {
            terminal.send(0x0200, location(0, 0, 0, 0, 0, LocalDateTime.now().minusMinutes(5), "f327" + "01" + lbs));
            Frame param = terminal.read(0x8103);
            // The whole 0x8103 body is compared exactly as hex.
            assertEquals("01" + "0000f308" + "0f" + "ff" + "ffffffff" + "000001" + "00" + "000000000000", param.bodyHex());
            JSONObject record = pollLocation("L210");
            assertEquals(113.94371, record.getDoubleValue("longitude"), 1e-6);
            assertEquals(22.54591, record.getDoubleValue("latitude"), 1e-6);
            // The record has nonzero coordinates although the report carried 0, 0, and its
            // locationType is 2.
            assertTrue(record.getIntValue("locationType") == 2);
        }
    }
}
