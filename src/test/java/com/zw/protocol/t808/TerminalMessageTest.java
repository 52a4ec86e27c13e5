/*
 * Integration tests for terminal uplinks other than location: general answers, parameter answers,
 * resource lists, driver and face messages, audio-video attributes, multimedia in packages, and a
 * message with no dedicated decoder. Commands are issued from a web client through command, which
 * returns the serial the terminal received so that the answer can echo it. A desc carrying
 * t809PlatId marks a command as coming from an 809 platform. Answers to such commands are looked
 * for on the 809 topic with poll809, by platform id and dataType. Driver messages are read from
 * the storage topic by message id.
 */
package com.zw.protocol.t808;

import com.alibaba.fastjson2.JSONObject;
import com.zw.support.IntegrationTest;
import com.zw.support.Terminal;
import com.zw.support.Terminal.Frame;
import com.zw.support.WebClient;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * 通用应答、参数应答、驾驶员、音视频属性、多媒体、存储等终端消息
 */
class TerminalMessageTest extends IntegrationTest {

    /**
     * 809 topic; each record lists its platformIds and holds the dataType in msgBody.
     */
    private static final String T809_TOPIC = "zw_t809";
    private static final String STORAGE_TOPIC = "zw_storage";

    /**
     * 下发指令并返回终端收到的流水号
     */
    private static int command(WebClient web, Terminal terminal, int msgId, JSONObject desc, String data) throws Exception {
        // Sends the command with data parsed from JSON text, waits until the terminal receives it,
        // and returns its serial, read big-endian from raw bytes 10 and 11 (0x01 0x2c gives 300).
        // These offsets fit the 2013 header of a 2-byte id, 2-byte attributes and a 6-byte phone,
        // and every caller uses a PORT_2013 terminal.
        web.send(msgId, desc, JSONObject.parseObject(data));
        Frame frame = terminal.read(msgId);
        return ((frame.raw[10] & 0xFF) << 8) | (frame.raw[11] & 0xFF);
    }

    /**
     * Matches a record whose platformIds contain platformId and whose msgBody.dataType equals
     * dataType.
     */
    private JSONObject poll809(String platformId, int dataType) {
        return poll(T809_TOPIC, r -> r.getJSONArray("platformIds").contains(platformId)
                && r.getJSONObject("msgBody").getIntValue("dataType") == dataType);
    }

    /**
     * A general answer goes only to the client that issued the command, and an answer to 0x8103
     * goes to every client. Answers to commands carrying t809PlatId go to the 809 topic and not to
     * the web.
     */
    @Test
    void generalAnswerReachesTheAskingClientOrEveryClientOr809Platform() throws Exception {
        bind("13800000301", "1", "G301");
        watch(T809_TOPIC);
        try (WebClient asking = new WebClient(WEB_PORT); WebClient other = new WebClient(WEB_PORT);
             Terminal terminal = online(PORT_2013, "13800000301", false)) {
            other.send(3338, new JSONObject(), null);
            other.read(3338);
            // A short timeout, so the reads that are expected to return null end after one second.
            other.timeout(1000);
            int sn = command(asking, terminal, 0x8201, desc("deviceId", "DG301"), null);
            // The general answer body is the answered serial, the answered id 8201 and the result
            // 00.
            terminal.send(0x0001, String.format("%04x8201%02x", sn, 0));
            assertEquals(0x8201, asking.read(0x0001).getJSONObject("data").getJSONObject("msgBody").getIntValue("answerIDACK"));
            assertNull(other.read(0x0001));
            // 设置参数应答: 进分组主题, 所有客户端
            terminal.send(0x0001, "00018103" + "00");
            // The answered serial 0001 belongs to no command issued here, yet the other client
            // still receives the answer.
            assertNotNull(other.read(0x0001));
            // 809平台下发的指令: 应答转809, 不发web端
            JSONObject desc = desc("deviceId", "DG301");
            desc.put("t809PlatId", "P301");
            // The t809MsgId 77 comes back as msgID in the 0x1503 record.
            desc.put("t809MsgId", 77L);
            sn = command(asking, terminal, 0x8300, desc, "{\"flag\":8,\"text\":\"hello\"}");
            terminal.send(0x0001, String.format("%04x8300%02x", sn, 0));
            JSONObject record = poll809("P301", 0x1503);
            assertEquals(77, record.getJSONObject("msgBody").getJSONObject("data").getIntValue("msgID"));
            sn = command(asking, terminal, 0x8105, desc, "{\"command\":4}");
            // Result 1 from the terminal is reported to the platform as result 2.
            terminal.send(0x0001, String.format("%04x8105%02x", sn, 1));
            assertEquals(2, poll809("P301", 0x1505).getJSONObject("msgBody").getJSONObject("data").getIntValue("result"));
            // None of the answers to the 809 commands reached the other client.
            assertNull(other.read(0x0001));
        }
    }

    /**
     * A 0x0104 parameter answer and a 0x1205 resource list are each answered with 0, decoded for
     * the web client, and forwarded to the 809 topic as 0x1506 and 0x1902.
     */
    @Test
    void parameterAnswerAndResourceListAreDecodedAcknowledgedAndForwarded() throws Exception {
        bind("13800000302", "1", "G302");
        watch(T809_TOPIC);
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000302", false)) {
            JSONObject desc = desc("deviceId", "DG302");
            desc.put("t809PlatId", "P302");
            int sn = command(web, terminal, 0x8104, desc, null);
            // The body is the answered serial, one parameter with id 1, length 4 and value 0x1e,
            // which the web record shows as 30.
            terminal.send(0x0104, String.format("%04x", sn) + "01" + "00000001" + "04" + "0000001e");
            assertEquals(0, terminal.read(0x8001).result());
            JSONObject params = web.read(0x0104).getJSONObject("data").getJSONObject("msgBody");
            assertEquals(30, params.getJSONArray("params").getJSONObject(0).getIntValue("value"));
            assertNotNull(poll809("P302", 0x1506));
            sn = command(web, terminal, 0x9205, desc, "{\"channel\":1,\"startTime\":\"261210080000\",\"endTime\":\"261210090000\"}");
            // Resource list echoing the command's serial, with one item for channel 1 over the
            // requested hour; the web record expects count 1.
            terminal.send(0x1205, String.format("%04x", sn) + "00000001" + "01" + "261210080000" + "261210090000"
                    + "0000000000000000" + "00" + "00" + "00" + "00001000");
            assertEquals(0, terminal.read(0x8001).result());
            assertEquals(1, web.read(0x1205).getJSONObject("data").getJSONObject("msgBody").getIntValue("count"));
            assertNotNull(poll809("P302", 0x1902));
        }
    }

    /**
     * Driver messages go to the storage topic with a sendType per message id: 0x0702 gives 1 and
     * 0x0706 gives 2. Driver identity also goes to the 809 platform as 0x120C, and the 0x0E10 face
     * message is answered and stored.
     */
    @Test
    void driverMessagesGoToStorageAnd809() throws Exception {
        bind("13800000303", "1", "G303");
        jdbcTemplate.update("REPLACE INTO t809_platform_vehicle (simcard_number, platform_id, protocol_type) VALUES ('13800000303', 'P303', '1')");
        watch(T809_TOPIC);
        watch(STORAGE_TOPIC);
        try (Terminal terminal = online(PORT_2013, "13800000303", false)) {
            terminal.send(0x0702, "01" + "261210080000" + "00" + "04" + hex("张三", 0) + hex("110101199001011234", 20) + "04" + hex("交委", 0) + "20301231");
            assertNotNull(poll809("P303", 0x120C));
            JSONObject driver = poll(STORAGE_TOPIC, r -> r.getJSONObject("desc").getIntValue("msgID") == 0x0702);
            assertEquals(1, driver.getJSONObject("desc").getIntValue("sendType"));
            assertEquals("张三", driver.getJSONObject("data").getJSONObject("msgBody").getString("driverName"));

            // The similarity 0x005a is checked below as 90; the trailing location body lets the
            // stored record carry gpsInfo with the monitor id.
            terminal.send(0x0706, "00" + "01" + "005a" + "02" + hex("C1", 0) + "02" + hex("F1", 0)
                    + "0".repeat(60) + "261210080000" + "01" + "01" + location(0, ""));
            JSONObject comparison = poll(STORAGE_TOPIC, r -> r.getJSONObject("desc").getIntValue("msgID") == 0x0706);
            assertEquals(2, comparison.getJSONObject("desc").getIntValue("sendType"));
            JSONObject body = comparison.getJSONObject("data").getJSONObject("msgBody");
            assertEquals(90, body.getIntValue("similarity"));
            assertEquals("G303", body.getJSONObject("gpsInfo").getString("monitorId"));

            // A face message with a location body and a small image; it is answered with 0 and
            // stored with faceId F1.
            terminal.send(0x0E10, "00" + "50" + "005a" + "01" + "02" + hex("F1", 0) + location(0, "") + "00" + "ffd8ffd9");
            assertEquals(0, terminal.read(0x8001).result());
            JSONObject discern = poll(STORAGE_TOPIC, r -> r.getJSONObject("desc").getIntValue("msgID") == 0x0E10);
            assertEquals("F1", discern.getJSONObject("data").getJSONObject("msgBody").getString("faceId"));
        }
    }

    /**
     * Video attributes reach the database. For an upload command from platform P304, the general
     * answer goes to the 809 topic as 0x1B01, and the upload-end message 0x1206 as 0x1B02.
     */
    @Test
    void videoAttributesAreStoredAndUploadEndGoesToTheAskingPlatform() throws Exception {
        bind("13800000304", "1", "G304");
        watch(T809_TOPIC);
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000304", false)) {
            terminal.send(0x1003, "06" + "01" + "02" + "01" + "0140" + "01" + "62" + "04" + "08");
            assertEquals(0, terminal.read(0x8001).result());
            // The last byte of the attribute body, 08, is expected in max_video_channels; await
            // retries the query until that value appears.
            assertTrue(await(() -> Integer.valueOf(8).equals(jdbcTemplate.queryForObject(
                    "SELECT max_video_channels FROM monitor_binding WHERE device_id = 'DG304'", Integer.class))));
            JSONObject desc = desc("deviceId", "DG304");
            desc.put("t809PlatId", "P304");
            int sn = command(web, terminal, 0x9206, desc, "{\"ip\":\"127.0.0.1\",\"port\":21,\"path\":\"/v\",\"channel\":1}");
            terminal.send(0x0001, String.format("%04x9206%02x", sn, 0));
            assertNotNull(poll809("P304", 0x1B01));
            // The upload-end message echoes the serial of the 0x9206 command, and it is expected
            // on the 809 topic under the asking platform P304.
            terminal.send(0x1206, String.format("%04x", sn) + "00");
            assertEquals(0, terminal.read(0x8001).result());
            assertNotNull(poll809("P304", 0x1B02));
        }
    }

    /**
     * A multimedia item split into two packages. The first package is answered with 0x8001. After
     * the last package, a 0x8800 arrives before the 0x8001, then the whole item goes to the web
     * client and to the 809 topic.
     */
    @Test
    void multimediaInSubPackagesIsAnsweredPerPackageThenAsAWhole() throws Exception {
        bind("13800000305", "1", "G305");
        watch(T809_TOPIC);
        // Multimedia id 9 and a location body, then a short payload between ffd8 and ffd9; the
        // body is split at byte 50 below.
        byte[] body = Terminal.HEX.parseHex("00000009" + "00" + "00" + "00" + "01" + location(0, "") + "ffd8" + "00".repeat(60) + "ffd9");
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000305", false)) {
            JSONObject desc = desc("deviceId", "DG305");
            desc.put("t809PlatId", "P305");
            command(web, terminal, 0x8801, desc, "{\"channel\":1,\"command\":1}");
            terminal.sendPackage(0x0801, 2, 1, Arrays.copyOfRange(body, 0, 50));
            assertEquals(0, terminal.read(0x8001).result());
            terminal.sendPackage(0x0801, 2, 2, Arrays.copyOfRange(body, 50, body.length));
            // read without an id takes the next frame, so this checks that 0x8800 comes before the
            // general answer.
            Frame ack = terminal.read();
            assertEquals(0x8800, ack.msgId);
            // Multimedia id 00000009 followed by a retransmit count of 0.
            assertEquals("0000000900", ack.bodyHex());
            assertEquals(0, terminal.read(0x8001).result());
            assertEquals(9, web.read(0x0801).getJSONObject("data").getJSONObject("msgBody").getIntValue("ID"));
            assertNotNull(poll809("P305", 0x1502));
        }
    }

    /**
     * A 0x0608 answer that has no decoder is answered with 0, pushed to the web client, and
     * forwarded to 809 as 0x1507 with the raw body in hex. A 0x0700 sent in two packages is
     * answered per package and forwarded as 0x1504 with the merged body.
     */
    @Test
    void messageWithoutDecoderIsAnsweredAndSentToWebAnd809() throws Exception {
        bind("13800000306", "1", "G306");
        watch(T809_TOPIC);
        try (WebClient web = new WebClient(WEB_PORT); Terminal terminal = online(PORT_2013, "13800000306", false)) {
            JSONObject desc = desc("deviceId", "DG306");
            desc.put("t809PlatId", "P306");
            command(web, terminal, 0x8608, desc, "{\"type\":4}");
            terminal.send(0x0608, "0100000000");
            assertEquals(0, terminal.read(0x8001).result());
            assertEquals("G306", web.read(0x0608).getJSONObject("desc").getString("monitorId"));
            // Compared in lower case, so the check does not depend on the hex case the forwarder
            // uses.
            assertEquals("0100000000", poll809("P306", 0x1507).getJSONObject("msgBody").getString("data").toLowerCase());
            // 分包上传: 各包应答, 合并后按单包消息处理, 809数据为完整消息体
            int sn = command(web, terminal, 0x8700, desc, "{\"command\":1}");
            // The body starts with the command's serial as the answered serial; it is split at
            // byte 23, so the second package begins in the middle of the body.
            byte[] body = Terminal.HEX.parseHex(String.format("%04x", sn) + "01" + "557a01" + "00".repeat(40));
            terminal.sendPackage(0x0700, 2, 1, Arrays.copyOfRange(body, 0, 23));
            assertEquals(0, terminal.read(0x8001).result());
            terminal.sendPackage(0x0700, 2, 2, Arrays.copyOfRange(body, 23, body.length));
            assertEquals(0, terminal.read(0x8001).result());
            assertEquals("G306", web.read(0x0700).getJSONObject("desc").getString("monitorId"));
            // The 809 data equals the whole body, which shows the two packages were joined in
            // order.
            assertEquals(Terminal.HEX.formatHex(body), poll809("P306", 0x1504).getJSONObject("msgBody").getString("data").toLowerCase());
        }
    }
}
