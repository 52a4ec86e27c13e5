/*
 * One OBD stream entry holding an id and an untyped value; it can be built empty or with both
 * fields.
 */
package com.zw.common.domain.t808.body.f3;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class StreamObd {
    private Integer id;
    private Object value;
}
