/*
 * Finds the 809 platforms that a terminal's SIM is bound to, through VehicleDao, and can filter
 * them by whether the position is valid. The four-argument overload calls the two-argument one
 * first, so both keep its rules. Only vehicles are looked up, and a failure or empty result comes
 * back as an empty list rather than null.
 */
package com.zw.protocol.t809;

import com.zw.common.domain.t808.T809Plat;
import com.zw.dao.VehicleDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 809平台绑定关系
 */
@Component
public class T809Manager {

    private static final Logger logger = LoggerFactory.getLogger(T809Manager.class);

    @Autowired
    private VehicleDao vehicleDao;

    /**
     * 终端绑定的809平台(仅车辆)
     */
    public List<T809Plat> t809CheckProtocolType(String sim, Integer monitorType) {
        // A blank SIM, or any monitor type other than 0 (null included), skips the database.
        if (StringUtils.isBlank(sim) || !Objects.equals(monitorType, 0)) {
            return new ArrayList<>();
        }
        try {
            List<T809Plat> plats = vehicleDao.findT809Plats(sim);
            return plats == null ? new ArrayList<>() : plats;
        } catch (Exception e) {
            logger.error("{}-查询809绑定关系异常:{}", sim, e.getMessage(), e);
            return new ArrayList<>();
        }
    }

    /**
     * 终端绑定的809平台; 无效定位点(invalid != 1)不转发给只接收有效数据的协议类型
     */
    public List<T809Plat> t809CheckProtocolType(String sim, Integer monitorType, Integer invalid, Set<String> effectProtocolTypeSet) {
        List<T809Plat> plats = t809CheckProtocolType(sim, monitorType);
        // Valid points (invalid == 1), no bindings, or a null or empty filter set return the list
        // unchanged.
        if (Objects.equals(invalid, 1) || plats.isEmpty() || effectProtocolTypeSet == null || effectProtocolTypeSet.isEmpty()) {
            return plats;
        }
        // Drops platforms whose protocol type is in the set: with invalid 0, set {A} and platforms
        // of types A and B, only B is kept.
        return plats.stream()
                .filter(plat -> !effectProtocolTypeSet.contains(plat.getProtocolType()))
                .collect(Collectors.toList());
    }
}
