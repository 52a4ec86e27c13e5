/*
 * Base class for tests that start the whole ProtocolApplication against real MariaDB, Redis and
 * Kafka, with the forward check interval set to 1000 ms. Tests seed a terminal binding with bind,
 * and bring a simulated device online through register and auth with online. They then build
 * location bodies with location and read what the service publishes to Kafka with poll. Kafka
 * consumers and their unmatched records are static maps keyed by topic, so they are shared across
 * tests in the same JVM. Call watch on a topic before triggering the message: a consumer first
 * created inside poll starts at the end of the topic at that moment, and may miss a record sent
 * earlier.
 */
package com.zw.support;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.ProtocolApplication;
import com.zw.common.utils.Md5Helper;

import java.nio.charset.Charset;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * 集成测试基类: 启动整个服务, 连接真实的 MariaDB / Redis / Kafka
 */
@SpringBootTest(classes = ProtocolApplication.class, properties = "t808.forwardCheckMillis=1000")
public abstract class IntegrationTest {

    /**
     * 端口(见 application.properties 的 t808.ports)
     */
    public static final int PORT_2013 = 6975;
    public static final int PORT_ZHONG_WEI_2019 = 6976;
    public static final int PORT_SI_CHUAN_2019 = 6977;
    public static final int WEB_PORT = 7001;

    /**
     * One consumer per topic, created by the first watch and then reused.
     */
    private static final Map<String, KafkaConsumer<String, String>> CONSUMERS = new ConcurrentHashMap<>();

    /**
     * 已读取未匹配的记录
     */
    private static final Map<String, List<JSONObject>> PENDING = new ConcurrentHashMap<>();

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected StringRedisTemplate redisTemplate;

    @Value("${spring.kafka.bootstrap-servers}")
    private String kafkaServers;

    /**
     * 绑定关系: 终端手机号 + 协议类型 -> 监控对象(车辆)
     */
    protected void bind(String phone, String deviceType, String monitorId) {
        // Removing any earlier row for the phone lets a test rebind a terminal to a new monitor
        // without leaving a duplicate binding.
        jdbcTemplate.update("DELETE FROM monitor_binding WHERE identification = ?", phone);
        jdbcTemplate.update("INSERT INTO monitor_binding (identification, device_type, monitor_id, monitor_name, monitor_type,"
                + " device_id, device_number, simcard_number, plate_color) VALUES (?, ?, ?, ?, 0, ?, ?, ?, '2')",
                phone, deviceType, monitorId, "测A" + monitorId, "D" + monitorId, "T" + monitorId, phone);
    }

    /**
     * 读取主题上第一条满足条件的记录(从调用 watch 时的位置开始)
     */
    protected JSONObject poll(String topic, Predicate<JSONObject> condition) {
        // watch returns the cached consumer, so reading continues from where the last poll on this
        // topic left off.
        KafkaConsumer<String, String> consumer = watch(topic);
        // Records read but not matched stay here, so a later poll with a different condition can
        // still find them. A record that matches is removed, so each record is returned at most
        // once.
        List<JSONObject> pending = PENDING.computeIfAbsent(topic, t -> new ArrayList<>());
        // Polls in 200 ms steps until about 10 seconds have passed. The loop body always runs at
        // least once.
        long end = System.currentTimeMillis() + 10000;
        do {
            for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                pending.add(JSON.parseObject(record.value()));
            }
            for (Iterator<JSONObject> it = pending.iterator(); it.hasNext(); ) {
                JSONObject value = it.next();
                if (condition.test(value)) {
                    it.remove();
                    return value;
                }
            }
        } while (System.currentTimeMillis() < end);
        // No match before the deadline gives null. Unmatched records stay pending.
        return null;
    }

    /**
     * 从主题当前末尾开始监听
     */
    protected KafkaConsumer<String, String> watch(String topic) {
        return CONSUMERS.computeIfAbsent(topic, t -> {
            Properties props = new Properties();
            props.put("bootstrap.servers", kafkaServers);
            props.put("key.deserializer", StringDeserializer.class.getName());
            props.put("value.deserializer", StringDeserializer.class.getName());
            KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props);
            // Only partition 0 is assigned, so records on any other partition of the topic are not
            // seen.
            TopicPartition partition = new TopicPartition(t, 0);
            consumer.assign(List.of(partition));
            // seekToEnd is lazy. Calling position resolves the offset now, so records produced
            // after watch returns are read rather than skipped.
            consumer.seekToEnd(List.of(partition));
            consumer.position(partition);
            return consumer;
        });
    }

    /**
     * 等待条件成立(最多5秒)
     */
    protected static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Checks up to 50 times, 100 ms apart. The result comes from one more check after the
        // loop, so a condition that turns true on the last sleep still counts.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * 2013版注册消息体
     */
    protected static String registerBody(String terminalId, String plate) {
        // The body is two 2-byte IDs, the maker padded to 5 bytes, the model to 20 bytes and the
        // terminal ID to 7 bytes, then the plate color 02. The plate comes last, unpadded.
        return "002c012c" + hex("70107", 5) + hex("T808", 20) + hex(terminalId, 7) + "02" + hex(plate, 0);
    }

    /**
     * GBK文本, 末尾补0到len字节(len为0时不补)
     */
    protected static String hex(String text, int len) {
        // Text is encoded as GBK, so each CJK character takes two bytes.
        byte[] bytes = text.getBytes(Charset.forName("GBK"));
        // copyOf pads with zero bytes up to len, and Math.max keeps longer text whole instead of
        // cutting it. For example, hex("T808", 20) gives 54383038 followed by 32 zero hex digits.
        return Terminal.HEX.formatHex(Arrays.copyOf(bytes, Math.max(len, bytes.length)));
    }

    /**
     * 注册并鉴权, 返回已上线的终端
     */
    protected Terminal online(int port, String phone, boolean version2019) throws Exception {
        Terminal terminal = new Terminal(port, phone, version2019);
        // The auth code is the Md5Helper hash of the phone followed by a fixed suffix.
        String code = Md5Helper.encrypt16(phone + "<auth-code-suffix>");
        // The 2019 body puts a length byte 10 (16) before the code and adds 35 zero bytes after
        // it. The 2013 body is just the code.
        terminal.send(0x0102, version2019 ? "10" + hex(code, 0) + hex("", 35) : hex(code, 0));
        // The platform must answer with a 0x8001 general response whose result is 0 before the
        // terminal counts as online.
        assertEquals(0, terminal.read(0x8001).result());
        return terminal;
    }

    /**
     * 位置基本信息 + 附加信息
     */
    protected static String location(long alarm, long status, double lat, double lon, int speed, LocalDateTime time, String attach) {
        // Latitude and longitude are scaled by 1e6 and rounded; for example, 22.54591 becomes
        // 22545910, or 015805f6. Altitude is fixed at 10 and direction at 90. The time becomes 12
        // digits that go out as 6 BCD bytes, followed by the extra-information hex.
        return String.format("%08x%08x%08x%08x%04x%04x%04x", alarm, status, Math.round(lat * 1e6), Math.round(lon * 1e6), 10, speed, 90)
                + time.format(DateTimeFormatter.ofPattern("yyMMddHHmmss")) + attach;
    }

    protected static String location(long alarm, String attach) {
        // Uses status 2, a fixed point, speed 300 and the current time, so tests only vary the
        // alarm bits and the extra items.
        return location(alarm, 2, 22.54591, 113.94371, 300, LocalDateTime.now(), attach);
    }

    /**
     * WebClient.send adds msgID to this object, so each call needs a fresh one.
     */
    protected static JSONObject desc(String key, Object value) {
        JSONObject desc = new JSONObject();
        desc.put(key, value);
        return desc;
    }
}
