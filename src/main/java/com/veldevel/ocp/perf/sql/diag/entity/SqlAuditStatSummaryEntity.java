package com.veldevel.ocp.perf.sql.diag.entity;

import lombok.Data;

/**
 * A tenant's SQL elapsed and wait time summed over a window, in microseconds.
 */
@Data
public class SqlAuditStatSummaryEntity {

    /**
     * Never null when it comes from queryByTenant, whose sums are coalesced to 0.
     */
    private Long elapsedTimeUs;

    private Long waitTimeUs;
}
