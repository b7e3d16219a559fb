/*
 * Asks for one tenant's top SQL in a time range. It carries the statement text length to keep and
 * two boolean flags, groupByServer and inner.
 */
package com.veldevel.ocp.perf.sql.param;

import java.time.OffsetDateTime;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QueryTopSqlParam {

    private Long clusterId;

    private Long tenantId;

    private OffsetDateTime startTime;

    private OffsetDateTime endTime;

    private Integer sqlTextLength;

    private Boolean groupByServer;

    private Boolean inner;
}
