/*
 * Decouples Redis writes from callers. The static putRedisBean offers operations to a bounded
 * static queue, and a single daemon thread started after injection takes them and runs them
 * against Redis. Only the DELETE code is executed, and any other value is logged as unknown.
 * Because the queue is static, beans queued before start() are drained once the worker runs.
 */
package com.zw.common.redis;

import com.zw.common.redis.domain.RedisBean;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Redis操作队列: 调用方入队, 后台线程异步写入Redis
 */
@Component
public class RedisBeanQueue {

    private static final Logger logger = LoggerFactory.getLogger(RedisBeanQueue.class);

    /**
     * 删除值
     */
    public static final int DELETE = 0;

    /**
     * The queue is static so that the static putRedisBean can reach it without the Spring
     * instance. It is bounded at 100000 entries.
     */
    private static final BlockingQueue<RedisBean> QUEUE = new LinkedBlockingQueue<>(100000);

    @Autowired
    private StringRedisTemplate redisTemplate;

    private Thread worker;

    public static void putRedisBean(RedisBean redisBean) {
        // offer never blocks: when the queue is full, the bean is dropped with a warning.
        if (!QUEUE.offer(redisBean)) {
            logger.warn("Redis操作队列已满，丢弃:{}", redisBean);
        }
    }

    @PostConstruct
    public void start() {
        worker = new Thread(this::drain, "redis-bean-queue");
        worker.setDaemon(true);
        worker.start();
    }

    @PreDestroy
    public void stop() {
        // Interrupting ends drain either through the InterruptedException from take or through the
        // loop's interrupt check.
        worker.interrupt();
    }

    private void drain() {
        while (!Thread.currentThread().isInterrupted()) {
            RedisBean redisBean;
            try {
                redisBean = QUEUE.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                if (redisBean.getValue() == DELETE) {
                    redisTemplate.delete(redisBean.getKey());
                } else {
                    logger.warn("未知的Redis操作:{}", redisBean);
                }
            } catch (Exception e) {
                logger.error("Redis操作{}异常:{}", redisBean, e.getMessage(), e);
            }
        }
    }
}
