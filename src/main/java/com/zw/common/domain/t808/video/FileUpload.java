/*
 * File-upload command body that reuses the file conditions from ResourceListQuery and adds FTP
 * server details and condition bits. The int port and condition default to 0 when unset.
 */
package com.zw.common.domain.t808.video;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 文件上传指令(0x9206): FTP服务器信息, 其后的文件条件同0x9205, 最后为任务执行条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FileUpload extends ResourceListQuery {
    /**
     * FTP服务器地址、端口、用户名、密码、文件上传路径
     */
    private String ip;
    private int port;
    private String user;
    private String password;
    private String path;
    /**
     * 任务执行条件(位): WIFI、LAN、3G/4G
     */
    private int condition;
}
