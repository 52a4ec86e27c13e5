-- 监控对象与终端绑定关系(含终端音视频属性)
CREATE TABLE IF NOT EXISTS monitor_binding (
    identification      VARCHAR(20) NOT NULL COMMENT '终端手机号',
    device_type         VARCHAR(4)  NOT NULL COMMENT '协议类型',
    monitor_id          VARCHAR(64) NOT NULL,
    monitor_name        VARCHAR(64),
    monitor_type        INT         NOT NULL DEFAULT 0 COMMENT '0车 1人 2物',
    device_id           VARCHAR(64) NOT NULL,
    device_number       VARCHAR(32),
    simcard_number      VARCHAR(20),
    plate_color         VARCHAR(4)  NOT NULL DEFAULT '0',
    audio_code          INT,
    audio_channels      INT,
    audio_sampling      INT,
    audio_sampling_bits INT,
    audio_frame_length  INT,
    audio_output        INT,
    video_code          INT,
    max_audio_channels  INT,
    max_video_channels  INT,
    PRIMARY KEY (identification, device_type),
    KEY idx_monitor_binding_device (device_id)
) DEFAULT CHARSET = utf8mb4;

-- 未绑定的注册终端(极速录入)
CREATE TABLE IF NOT EXISTS unregistered_device (
    identification      VARCHAR(20) NOT NULL,
    device_type         VARCHAR(4)  NOT NULL,
    device_number       VARCHAR(32),
    plate               VARCHAR(64),
    plate_color         VARCHAR(4)  NOT NULL DEFAULT '0',
    province_id         INT,
    city_id             INT,
    manufacturer_id     VARCHAR(32),
    device_model_number VARCHAR(64),
    PRIMARY KEY (identification, device_type)
) DEFAULT CHARSET = utf8mb4;

-- 第三方平台订阅的终端
CREATE TABLE IF NOT EXISTS third_platform_vehicle (
    platform_id    VARCHAR(64) NOT NULL,
    simcard_number VARCHAR(20) NOT NULL,
    PRIMARY KEY (platform_id, simcard_number)
) DEFAULT CHARSET = utf8mb4;

-- 809平台绑定的车辆
CREATE TABLE IF NOT EXISTS t809_platform_vehicle (
    simcard_number VARCHAR(20) NOT NULL,
    platform_id    VARCHAR(64) NOT NULL,
    protocol_type  VARCHAR(16),
    PRIMARY KEY (simcard_number, platform_id)
) DEFAULT CHARSET = utf8mb4;
