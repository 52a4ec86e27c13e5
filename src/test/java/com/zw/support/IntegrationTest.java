package com.zw.support;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.ProtocolApplication;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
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

    private static final Map<String, KafkaConsumer<String, String>> CONSUMERS = new ConcurrentHashMap<>();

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
        jdbcTemplate.update("DELETE FROM monitor_binding WHERE identification = ?", phone);
        jdbcTemplate.update("INSERT INTO monitor_binding (identification, device_type, monitor_id, monitor_name, monitor_type,"
                + " device_id, device_number, simcard_number, plate_color) VALUES (?, ?, ?, ?, 0, ?, ?, ?, '2')",
                phone, deviceType, monitorId, "测A" + monitorId, "D" + monitorId, "T" + monitorId, phone);
    }

    /**
     * 读取主题上第一条满足条件的记录(从调用 watch 时的位置开始)
     */
    protected JSONObject poll(String topic, Predicate<JSONObject> condition) {
        KafkaConsumer<String, String> consumer = watch(topic);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                JSONObject value = JSON.parseObject(record.value());
                if (condition.test(value)) {
                    return value;
                }
            }
        }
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
            TopicPartition partition = new TopicPartition(t, 0);
            consumer.assign(List.of(partition));
            consumer.seekToEnd(List.of(partition));
            consumer.position(partition);
            return consumer;
        });
    }

    protected static JSONObject desc(String key, Object value) {
        JSONObject desc = new JSONObject();
        desc.put(key, value);
        return desc;
    }
}
