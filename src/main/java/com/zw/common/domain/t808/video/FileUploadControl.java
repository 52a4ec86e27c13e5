package com.zw.common.domain.t808.video;

import com.zw.common.domain.t808.T808MsgBody;

import lombok.Data;

/**
 * 文件上传控制(0x9207)
 */
@Data
public class FileUploadControl implements T808MsgBody {
    /**
     * 对应文件上传消息的流水号
     */
    private int msgSNACK;
    /**
     * 上传控制: 0 暂停, 1 继续, 2 取消
     */
    private int control;
}
