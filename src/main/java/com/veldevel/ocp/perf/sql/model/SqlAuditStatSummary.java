package com.veldevel.ocp.perf.sql.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One statement's statistics summed over a window.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SqlAuditStatSummary extends SqlAuditStatBase {

    /**
     * Equality and hash cover sqlId, sqlText and the inherited sums through callSuper.
     */
    private String sqlId;

    private String sqlText;
}
