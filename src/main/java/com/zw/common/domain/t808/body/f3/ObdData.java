/*
 * OBD block: id, length, a stream count and a list of id-value streams that starts empty rather
 * than null.
 */
package com.zw.common.domain.t808.body.f3;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ObdData {
    private Integer id;
    private Integer len;
    private Integer streamSum;
    private List<StreamObd> streamList = new ArrayList<>();
}
