/*
 * Lombok holder for a tyre block: header fields, a reserved value, a count and the list of
 * TyreInfo entries.
 */
package com.zw.common.domain.t808.body.f3;

import java.util.List;

import lombok.Data;

@Data
public class TyreInfos {
    private Integer id;
    private Integer len;
    private Integer unusual;
    private Integer content;
    private Integer important;
    private Integer keep;
    private Integer sum;
    private List<TyreInfo> list;
}
