/*
 * Reads and writes ash_report rows in the metadb through plain JDBC. insert returns the generated
 * id, the updates set size or status by id, and the clean-up query lists ids by age.
 */
package com.veldevel.ocp.perf.ash.metadb.dao;

import com.veldevel.ocp.core.constant.performance.ReportStatus;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.stereotype.Repository;

/**
 * The ASH reports in metadb's ash_report table.
 */
@Repository
public class AshReportMapper {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Long insert(Long clusterId, Long tenantId, String name) {
        // Only four columns are written, with status always CREATING as its enum name; the
        // database fills the other columns, such as create_time.
        return new SimpleJdbcInsert(jdbcTemplate).withTableName("ash_report")
                .usingColumns("cluster_id", "tenant_id", "name", "status").usingGeneratedKeyColumns("id")
                .executeAndReturnKey(Map.of("cluster_id", clusterId, "tenant_id", tenantId, "name", name,
                        "status", ReportStatus.CREATING.name())).longValue();
    }

    public void updateReportSize(long reportId, Long reportSize) {
        jdbcTemplate.update("UPDATE ash_report SET report_size = ? WHERE id = ?", reportSize, reportId);
    }

    public void updateReportStatus(long reportId, ReportStatus status) {
        jdbcTemplate.update("UPDATE ash_report SET status = ? WHERE id = ?", status.name(), reportId);
    }

    public List<Long> listIdsCreatedDaysAgo(int days) {
        // Age is measured against the database's own clock; e.g. days 7 lists rows created more
        // than seven days before NOW().
        return jdbcTemplate.queryForList("SELECT id FROM ash_report WHERE create_time < NOW() - INTERVAL ? DAY",
                Long.class, days);
    }

    public void delete(long reportId) {
        jdbcTemplate.update("DELETE FROM ash_report WHERE id = ?", reportId);
    }
}
