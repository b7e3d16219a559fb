/*
 * Holds the elapsed and wait time sums that the per-statement query fills from sum_elapsed_time
 * and sum_wait_time.
 */
package com.veldevel.ocp.perf.sql.model;

import lombok.Data;

@Data
public class SqlAuditStatBase {

    private Long sumElapsedTime;

    private Long sumWaitTime;
}
