/*
 * Serializes domain objects to JSON text with fastjson2 and publishes them through a String
 * KafkaTemplate to one of five topics read from configuration. Each public method picks the topic
 * and a record key: the online number for instructions, the monitor ID for storage, 808 and
 * location messages, and the vehicle plate for 809 messages. All paths end in send, which logs
 * both synchronous exceptions and asynchronous delivery failures rather than throwing.
 */
package com.zw.common.kafka.queue;

import com.alibaba.fastjson2.JSON;
import com.zw.common.domain.instruct.DeviceInstruct;
import com.zw.common.domain.message.LocationStromInfo;
import com.zw.common.domain.message.Message;
import com.zw.common.domain.t809.T809Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Component;

/**
 * Kafka消息发送(消息体为JSON文本)
 */
@Component
public class KafkaProducerQueue {

    private static final Logger logger = LoggerFactory.getLogger(KafkaProducerQueue.class);

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;

    @Value("${kafka.topic.instruct}")
    private String instructTopic;

    @Value("${kafka.topic.storage}")
    private String storageTopic;

    @Value("${kafka.topic.t808}")
    private String t808Topic;

    @Value("${kafka.topic.location}")
    private String locationTopic;

    @Value("${kafka.topic.t809}")
    private String t809Topic;

    /**
     * 指令日志
     */
    public void sendToInstruct(DeviceInstruct instruct) {
        send(instructTopic, instruct.getOnlineNum(), instruct);
    }

    /**
     * 存储服务
     */
    public void sendToStorageMsg(Message message) {
        send(storageTopic, monitorKey(message), message);
    }

    /**
     * 第三方平台808转发
     */
    public void sendToT808Msg(Message message) {
        send(t808Topic, monitorKey(message), message);
    }

    /**
     * 定位数据流
     */
    public void sendToLocation(LocationStromInfo stromInfo) {
        // A missing location info gives a null key, so the producer's partitioner picks the
        // partition instead of hashing a key.
        String key = stromInfo.getLocationInfo() == null ? null : stromInfo.getLocationInfo().getMonitorId();
        send(locationTopic, key, stromInfo);
    }

    /**
     * 809转发
     */
    public void sendToT809Msg(T809Message message) {
        // The same null-key fallback applies when the 809 message has no body. Otherwise all
        // messages for one plate share a key.
        String key = message.getMsgBody() == null ? null : message.getMsgBody().getVehicleNo();
        send(t809Topic, key, message);
    }

    /**
     * 同一监控对象的消息使用相同的key, 保证其在同一分区内有序
     */
    private String monitorKey(Message message) {
        return message.getDesc() == null ? null : message.getDesc().getMonitorId();
    }

    private void send(String topic, String key, Object value) {
        try {
            String text = JSON.toJSONString(value);
            // The success callback does nothing and the failure callback only logs the topic and
            // error text, so a failed delivery is not retried here.
            kafkaTemplate.send(topic, key, text).addCallback(result -> { },
                    ex -> logger.error("Kafka消息发送失败({}):{}", topic, ex.getMessage()));
        } catch (Exception e) {
            // This catches serialization errors and exceptions thrown synchronously by send, and
            // logs them with the stack trace.
            logger.error("Kafka消息发送异常({}):{}", topic, e.getMessage(), e);
        }
    }
}
