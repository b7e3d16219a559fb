/*
 * Sums statement timings from ob_sql_audit_stat for one tenant and a half-open time window, either
 * as one tenant total or grouped per statement. Both queries share the TENANT_WINDOW clause and
 * the named parameters built by window, so totals and per-statement rows cover the same scope. The
 * totals query runs on its own JdbcTemplate with a timeout, while the per-statement query uses the
 * injected template.
 */
package com.veldevel.ocp.perf.sql.diag.access;

import com.veldevel.ocp.perf.sql.diag.entity.SqlAuditStatSummaryEntity;
import com.veldevel.ocp.perf.sql.model.SqlAuditStatSummary;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Reads ob_sql_audit_stat: a row per statement and collection time, times in microseconds.
 */
@Repository
public class SqlAuditStatSummaryAccess {

    /**
     * Starts at FROM so each select list can be put in front of it. Begin is inclusive and end
     * exclusive, so two adjacent windows never count the same row twice.
     */
    private static final String TENANT_WINDOW = " FROM ob_sql_audit_stat WHERE ob_cluster_id = :obClusterId"
            + " AND cluster_name = :clusterName AND ob_tenant_id = :obTenantId"
            + " AND collect_time_us >= :beginTimeUs AND collect_time_us < :endTimeUs";

    @Autowired
    private DataSource dataSource;

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * The tenant's elapsed and wait time over the rows that took at least minElapsedTimeUs.
     */
    public SqlAuditStatSummaryEntity queryByTenant(int queryTimeout, long minElapsedTimeUs, Long obClusterId,
            String clusterName, Long obTenantId, long beginTimeUs, long endTimeUs) {
        // A new JdbcTemplate is built per call so the timeout, in seconds, applies only to this
        // query and leaves the injected template unchanged.
        JdbcTemplate timed = new JdbcTemplate(dataSource);
        timed.setQueryTimeout(queryTimeout);
        // An aggregate without GROUP BY always returns one row, so queryForObject always gets
        // exactly one. COALESCE turns an empty match into zeros, so the entity holds 0 rather than
        // null. Only rows with elapsed time at or above minElapsedTimeUs count; with 0, every row
        // in the window does.
        return new NamedParameterJdbcTemplate(timed).queryForObject(
                "SELECT COALESCE(SUM(elapsed_time_us), 0) AS elapsed_time_us,"
                        + " COALESCE(SUM(wait_time_us), 0) AS wait_time_us" + TENANT_WINDOW
                        + " AND elapsed_time_us >= :minElapsedTimeUs",
                window(obClusterId, clusterName, obTenantId, beginTimeUs, endTimeUs)
                        .addValue("minElapsedTimeUs", minElapsedTimeUs),
                new BeanPropertyRowMapper<>(SqlAuditStatSummaryEntity.class));
    }

    /**
     * Returns one row per sql_id, and an empty list when the window has no rows. MAX picks one
     * text among a statement's rows, SUBSTRING keeps its first sqlTextLength characters, and the
     * sums map to sumElapsedTime and sumWaitTime.
     */
    public List<SqlAuditStatSummary> queryBySql(Long obClusterId, String clusterName, Long obTenantId,
            long beginTimeUs, long endTimeUs, int sqlTextLength) {
        return jdbcTemplate.query("SELECT sql_id, SUBSTRING(MAX(sql_text), 1, :sqlTextLength) AS sql_text,"
                        + " SUM(elapsed_time_us) AS sum_elapsed_time, SUM(wait_time_us) AS sum_wait_time"
                        + TENANT_WINDOW + " GROUP BY sql_id",
                window(obClusterId, clusterName, obTenantId, beginTimeUs, endTimeUs)
                        .addValue("sqlTextLength", sqlTextLength),
                new BeanPropertyRowMapper<>(SqlAuditStatSummary.class));
    }

    /**
     * Binds the five scope values both queries use; each caller adds its own extra parameter to
     * the returned source.
     */
    public static MapSqlParameterSource window(Long obClusterId, String clusterName, Long obTenantId,
            long beginTimeUs, long endTimeUs) {
        return new MapSqlParameterSource("obClusterId", obClusterId).addValue("clusterName", clusterName)
                .addValue("obTenantId", obTenantId).addValue("beginTimeUs", beginTimeUs)
                .addValue("endTimeUs", endTimeUs);
    }
}
