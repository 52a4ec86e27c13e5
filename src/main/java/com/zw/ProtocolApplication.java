/*
 * Starts the Spring Boot context of the JT/T 808 protocol service; @EnableScheduling lets its
 * beans run scheduled tasks.
 */
package com.zw;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * ZW JT/T 808 协议服务
 */
@SpringBootApplication
@EnableScheduling
public class ProtocolApplication {

    public static void main(String[] args) {
        SpringApplication.run(ProtocolApplication.class, args);
    }
}
