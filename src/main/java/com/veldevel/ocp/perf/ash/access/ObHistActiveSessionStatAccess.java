/*
 * Builds one grouped-sum query over ob_hist_active_session_stat_0 for all four public reads, which
 * differ only in the grouping column, an extra filter and a row limit. Each result row carries the
 * grouping key and the summed delta_time_waited_us, mapped onto the given bean type by column
 * name. The shared window parameters come from SqlAuditStatSummaryAccess.window, which must supply
 * obClusterId, clusterName, obTenantId, beginTimeUs and endTimeUs, because the SQL names all five.
 */
package com.veldevel.ocp.perf.ash.access;

import com.veldevel.ocp.perf.ash.entity.monitordb.ObHistActiveSessionStatEntity;
import com.veldevel.ocp.perf.sql.diag.access.SqlAuditStatSummaryAccess;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Sums the time waited of a tenant's ASH samples in [beginTimeUs, endTimeUs), the longest first.
 */
@Repository
public class ObHistActiveSessionStatAccess {

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    public List<ObHistActiveSessionStatEntity> getTop5EventGroupBySession(Long obClusterId, String clusterName,
            Long obTenantId, long beginTimeUs, long endTimeUs) {
        // Groups by session with no extra filter and keeps the five sessions that waited longest;
        // eventId stays null in each row because only session_id is selected.
        return sumWaited("session_id", "", " LIMIT 5", SqlAuditStatSummaryAccess.window(obClusterId, clusterName,
                obTenantId, beginTimeUs, endTimeUs), ObHistActiveSessionStatEntity.class);
    }

    public List<ObHistActiveSessionStatEntity.SessionIdWaitTimeUs> listTotalWaitTimesUsInSessions(
            Long obClusterId, String clusterName, Long obTenantId, long beginTimeUs, long endTimeUs,
            List<Long> sessionIds) {
        // NamedParameterJdbcTemplate expands the session list into one placeholder per id.
        return sumWaited("session_id", " AND session_id IN (:sessionIds)", "", SqlAuditStatSummaryAccess.window(obClusterId, clusterName, obTenantId,
                        beginTimeUs, endTimeUs).addValue("sessionIds", sessionIds),
                ObHistActiveSessionStatEntity.SessionIdWaitTimeUs.class);
    }

    public List<ObHistActiveSessionStatEntity> getTop3EventBySessionIdEqual(Long obClusterId, String clusterName,
            Long obTenantId, Long sessionId, long beginTimeUs, long endTimeUs) {
        return sumWaited("event_id", " AND session_id = :sessionId", " LIMIT 3", SqlAuditStatSummaryAccess.window(obClusterId, clusterName,
                        obTenantId, beginTimeUs, endTimeUs).addValue("sessionId", sessionId),
                ObHistActiveSessionStatEntity.class);
    }

    public List<ObHistActiveSessionStatEntity> listWaitTimesUsByEvent(Long obClusterId, String clusterName,
            Long obTenantId, long beginTimeUs, long endTimeUs) {
        return sumWaited("event_id", "", "", SqlAuditStatSummaryAccess.window(obClusterId, clusterName, obTenantId,
                beginTimeUs, endTimeUs), ObHistActiveSessionStatEntity.class);
    }

    private <T> List<T> sumWaited(String key, String filter, String limit, MapSqlParameterSource params,
            Class<T> type) {
        // key, filter and limit are pasted into the SQL text, while the values travel as named
        // parameters. Ties in the summed time are ordered by the key, which keeps the order, and
        // any LIMIT cut, stable. For example, key event_id with limit " LIMIT 3" yields GROUP BY
        // event_id ORDER BY delta_time_waited_us DESC, event_id LIMIT 3.
        return jdbcTemplate.query("SELECT " + key + ", SUM(delta_time_waited_us) AS delta_time_waited_us"
                        + " FROM ob_hist_active_session_stat_0 WHERE ob_cluster_id = :obClusterId"
                        + " AND cluster_name = :clusterName AND ob_tenant_id = :obTenantId"
                        + " AND sample_time >= :beginTimeUs AND sample_time < :endTimeUs" + filter
                        + " GROUP BY " + key + " ORDER BY delta_time_waited_us DESC, " + key + limit,
                params, new BeanPropertyRowMapper<>(type));
    }
}
