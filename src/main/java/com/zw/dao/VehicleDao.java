package com.zw.dao;

import com.zw.common.domain.MonitorInfo;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.t808.T809Plat;
import com.zw.common.domain.t808.video.VideoAttribute;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

/**
 * 监控对象绑定关系
 */
@Mapper
public interface VehicleDao {

    /**
     * 按终端标识与协议类型查询绑定的监控对象
     */
    @Select("SELECT monitor_id, monitor_name, monitor_type, device_id, device_number, device_type, simcard_number, plate_color"
            + " FROM monitor_binding WHERE identification = #{identification} AND device_type = #{deviceType} LIMIT 1")
    MonitorInfo findMonitorByIdentification(@Param("identification") String identification, @Param("deviceType") String deviceType);

    /**
     * 极速录入: 保存未绑定的注册终端(重复注册时更新)
     */
    @Insert("INSERT INTO unregistered_device (identification, device_type, device_number, plate, plate_color,"
            + " province_id, city_id, manufacturer_id, device_model_number)"
            + " VALUES (#{identification}, #{deviceType}, #{monitorInfo.deviceNumber}, #{monitorInfo.monitorName},"
            + " #{monitorInfo.plateColor}, #{provinceId}, #{cityId}, #{manufacturerId}, #{deviceModelNumber})"
            + " ON DUPLICATE KEY UPDATE device_number = VALUES(device_number), plate = VALUES(plate),"
            + " plate_color = VALUES(plate_color), province_id = VALUES(province_id), city_id = VALUES(city_id),"
            + " manufacturer_id = VALUES(manufacturer_id), device_model_number = VALUES(device_model_number)")
    void saveUnregisteredDevice(OnlineDevice device);

    /**
     * 终端上传音视频属性
     */
    @Update("UPDATE monitor_binding SET audio_code = #{attr.audioCode}, audio_channels = #{attr.audioChannels},"
            + " audio_sampling = #{attr.audioSampling}, audio_sampling_bits = #{attr.audioSamplingBits},"
            + " audio_frame_length = #{attr.audioFrameLength}, audio_output = #{attr.audioOutput},"
            + " video_code = #{attr.videoCode}, max_audio_channels = #{attr.maxAudioChannels},"
            + " max_video_channels = #{attr.maxVideoChannels} WHERE device_id = #{deviceId}")
    void updateDeviceAudioCode(@Param("deviceId") String deviceId, @Param("attr") VideoAttribute attr);

    /**
     * 第三方平台订阅的终端
     */
    @Select("SELECT simcard_number FROM third_platform_vehicle WHERE platform_id = #{platformId}")
    List<String> findSimNumberByFormId(@Param("platformId") String platformId);

    /**
     * 终端绑定的809平台
     */
    @Select("SELECT platform_id, protocol_type FROM t809_platform_vehicle WHERE simcard_number = #{simcardNumber}")
    List<T809Plat> findT809Plats(@Param("simcardNumber") String simcardNumber);
}
