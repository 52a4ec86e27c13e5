/*
 * Resolves a position for a location report from its base-station and WiFi readings by calling the
 * HTTP service at gould.url. lbsWifiToPosition gathers cell and MAC strings with cells and macs
 * and encodes them with param into a GET query. On a reply with status "1" it writes the returned
 * longitude and latitude into the T808GpsInfo and marks it LOCATION_TYPE_LBS. Every failure is
 * logged and swallowed, leaving the report's own coordinates in place. One HttpClient is shared by
 * all calls.
 */
package com.zw.gould;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.zw.common.domain.device.OnlineDevice;
import com.zw.common.domain.t808.body.LbsMsg;
import com.zw.common.domain.t808.body.T808GpsInfo;
import com.zw.common.domain.t808.body.WiFiMsg;
import com.zw.common.domain.t808.body.f3.LbsData;
import com.zw.common.domain.t808.body.f3.WifisData;
import com.zw.common.utils.ConstantUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 高德智能硬件定位: 基站/WiFi信息转经纬度
 */
@Component
public class GouldUtil {

    private static final Logger logger = LoggerFactory.getLogger(GouldUtil.class);

    /**
     * Applied both as the client's connect timeout and as each request's response timeout.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(2);

    private final HttpClient httpClient = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

    @Value("${gould.url}")
    private String url;

    @Value("${gould.key}")
    private String key;

    public void lbsWifiToPosition(OnlineDevice device, T808GpsInfo gpsInfo) {
        // The device identification is sent as imei and labels every log line; a null device still
        // allows the lookup, with an empty imei.
        String imei = device == null ? null : device.getIdentification();
        try {
            // With no service URL configured the lookup is disabled and gpsInfo is left untouched.
            if (StringUtils.isBlank(url)) {
                return;
            }
            List<String> cells = cells(gpsInfo);
            List<String> macs = macs(gpsInfo);
            if (cells.isEmpty() && macs.isEmpty()) {
                return;
            }
            StringBuilder query = new StringBuilder();
            param(query, "key", key);
            param(query, "accesstype", "0");
            param(query, "cdma", "0");
            param(query, "imei", imei);
            // The first cell becomes bts and the rest go to nearbts, joined by '|'; with only WiFi
            // data, bts is sent empty. Example: three cells give bts=c1 and nearbts=c2|c3,
            // URL-encoded.
            param(query, "bts", cells.isEmpty() ? "" : cells.get(0));
            if (cells.size() > 1) {
                param(query, "nearbts", String.join("|", cells.subList(1, cells.size())));
            }
            if (!macs.isEmpty()) {
                param(query, "macs", String.join("|", macs));
            }
            // Appends with '&' when the configured URL already carries a query string, and with
            // '?' otherwise.
            HttpRequest request = HttpRequest.newBuilder(URI.create(url + (url.contains("?") ? "&" : "?") + query))
                    .timeout(TIMEOUT)
                    .GET()
                    .build();
            HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            if (response.statusCode() != 200) {
                logger.warn("{}-基站定位请求失败:HTTP {}", imei, response.statusCode());
                return;
            }
            JSONObject result = JSON.parseObject(response.body());
            // A reply counts as success only when its status field is the string "1"; any other
            // body is logged in full.
            if (result == null || !"1".equals(result.getString("status"))) {
                logger.warn("{}-基站定位失败:{}", imei, response.body());
                return;
            }
            JSONObject position = result.getJSONObject("result");
            String location = position == null ? null : position.getString("location");
            if (StringUtils.isBlank(location)) {
                logger.info("{}-基站定位无结果:{}", imei, response.body());
                return;
            }
            // location is expected as "lon,lat"; a malformed value throws and is caught below.
            String[] lonLat = location.split(",");
            gpsInfo.setLongitude(Double.valueOf(lonLat[0].trim()));
            gpsInfo.setLatitude(Double.valueOf(lonLat[1].trim()));
            gpsInfo.setLocationType(ConstantUtil.LOCATION_TYPE_LBS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up the thread can still see the
            // interruption.
            Thread.currentThread().interrupt();
            logger.warn("{}-基站定位请求被中断", imei);
        } catch (Exception e) {
            logger.warn("{}-基站定位异常:{}", imei, e.toString());
        }
    }

    /**
     * 基站: mcc,mnc,lac,ci,dbm
     */
    private static List<String> cells(T808GpsInfo gpsInfo) {
        // Skips null groups and any cell missing MCC, MNC, LAC or CI; a missing dbm is sent as an
        // empty last field. Example: 460, 0, 4301, 20986 with no dbm gives "460,0,4301,20986,".
        List<String> cells = new ArrayList<>();
        if (gpsInfo.getLbsData() == null) {
            return cells;
        }
        for (LbsData lbsData : gpsInfo.getLbsData()) {
            if (lbsData == null || lbsData.getLbsMsg() == null) {
                continue;
            }
            for (LbsMsg msg : lbsData.getLbsMsg()) {
                if (msg == null || msg.getMCC() == null || msg.getMNC() == null || msg.getLAC() == null || msg.getCI() == null) {
                    continue;
                }
                cells.add(msg.getMCC() + "," + msg.getMNC() + "," + msg.getLAC() + "," + msg.getCI() + ","
                        + Objects.toString(msg.getDbm(), ""));
            }
        }
        return cells;
    }

    /**
     * WiFi: mac,rssi
     */
    private static List<String> macs(T808GpsInfo gpsInfo) {
        List<String> macs = new ArrayList<>();
        if (gpsInfo.getWifisData() == null) {
            return macs;
        }
        for (WifisData wifisData : gpsInfo.getWifisData()) {
            if (wifisData == null || wifisData.getWiFiMsg() == null) {
                continue;
            }
            for (WiFiMsg msg : wifisData.getWiFiMsg()) {
                if (msg == null || StringUtils.isBlank(msg.getMac())) {
                    continue;
                }
                // The regex inserts ':' after every pair of characters except the last, so
                // "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; rssi follows after a comma and is
                // empty when null.
                macs.add(msg.getMac().replaceAll("(..)(?!$)", "$1:") + "," + Objects.toString(msg.getRssi(), ""));
            }
        }
        return macs;
    }

    private static void param(StringBuilder query, String name, String value) {
        // Prefixes '&' to every pair except the first; null values are encoded as empty, e.g.
        // imei=.
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(name).append('=').append(URLEncoder.encode(StringUtils.defaultString(value), StandardCharsets.UTF_8));
    }
}
