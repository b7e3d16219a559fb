/*
 * Builds the top-SQL section. It turns per-statement sums into percentages of the tenant's totals
 * and into an average active session count over the window.
 */
package com.veldevel.ocp.perf.ash.model;

import com.veldevel.ocp.perf.sql.diag.entity.SqlAuditStatSummaryEntity;
import com.veldevel.ocp.perf.sql.model.SqlAuditStatSummary;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class TopSql {

    /**
     * Entries keep the order of the statements passed to of, since the stream maps them one to
     * one.
     */
    private List<SqlStatWithEvent> topSqlByEvent;

    /**
     * Each statement's percent of the tenant's elapsed and wait time, and its elapsed time over the window.
     */
    public static TopSql of(SqlAuditStatSummaryEntity tenant, List<SqlAuditStatSummary> sqls, long windowUs) {
        TopSql topSql = new TopSql();
        // Casting to double before the arithmetic keeps the results fractional. With tenant sums
        // of 4000us elapsed and 1200us wait, a statement with 2000us elapsed and 1200us wait gets
        // 50.0 and 100.0. Over a 900,000,000us window it gets 2000/900e6 average sessions. A zero
        // tenant total yields NaN or Infinity rather than an exception, and a null sum throws
        // NullPointerException on unboxing.
        topSql.setTopSqlByEvent(sqls.stream().map(sql -> SqlStatWithEvent.builder()
                .sqlId(sql.getSqlId())
                .sqlText(sql.getSqlText())
                .elapsedTimeRatio((double) sql.getSumElapsedTime() * 100 / tenant.getElapsedTimeUs())
                .eventTimeRatio((double) sql.getSumWaitTime() * 100 / tenant.getWaitTimeUs())
                .avgActiveSession((double) sql.getSumElapsedTime() / windowUs)
                .build()).collect(Collectors.toList()));
        return topSql;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SqlStatWithEvent {

        private String sqlId;

        private String sqlText;

        /**
         * The two ratios are percents of the tenant totals; avgActiveSession is elapsed time
         * divided by the window length, not a percent.
         */
        private Double elapsedTimeRatio;

        private Double eventTimeRatio;

        private Double avgActiveSession;
    }
}
