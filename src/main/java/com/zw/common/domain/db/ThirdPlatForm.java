/*
 * Lombok data holder pairing a third-party platform id with its IP address.
 */
package com.zw.common.domain.db;

import lombok.Data;

@Data
public class ThirdPlatForm {
    private String id;
    private String platformIp;
}
