package com.veldevel.ocp.perf.ash.access;

import com.veldevel.ocp.perf.ash.entity.monitordb.ObHistActiveSessionStatEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Sums the time waited of a tenant's ASH samples in [beginTimeUs, endTimeUs).
 */
@Repository
public class ObHistActiveSessionStatAccess {

    private static final String WAITED = "SUM(delta_time_waited_us)";

    private static final String TENANT_WINDOW = " AS delta_time_waited_us FROM ob_hist_active_session_stat_0"
            + " WHERE ob_cluster_id = :obClusterId AND cluster_name = :clusterName AND ob_tenant_id = :obTenantId"
            + " AND sample_time >= :beginTimeUs AND sample_time < :endTimeUs";

    private static final BeanPropertyRowMapper<ObHistActiveSessionStatEntity> ROW_MAPPER =
            new BeanPropertyRowMapper<>(ObHistActiveSessionStatEntity.class);

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    public List<ObHistActiveSessionStatEntity> getTop5EventGroupBySession(Long obClusterId, String clusterName,
                                                                           Long obTenantId, long beginTimeUs,
                                                                           long endTimeUs) {
        return jdbcTemplate.query("SELECT session_id, " + WAITED + TENANT_WINDOW
                        + " GROUP BY session_id ORDER BY " + WAITED + " DESC, session_id LIMIT 5",
                window(obClusterId, clusterName, obTenantId, beginTimeUs, endTimeUs), ROW_MAPPER);
    }

    public List<ObHistActiveSessionStatEntity.SessionIdWaitTimeUs> listTotalWaitTimesUsInSessions(
            Long obClusterId, String clusterName, Long obTenantId, long beginTimeUs, long endTimeUs,
            List<Long> sessionIds) {
        return jdbcTemplate.query("SELECT session_id, " + WAITED + TENANT_WINDOW
                        + " AND session_id IN (:sessionIds) GROUP BY session_id",
                window(obClusterId, clusterName, obTenantId, beginTimeUs, endTimeUs)
                        .addValue("sessionIds", sessionIds),
                new BeanPropertyRowMapper<>(ObHistActiveSessionStatEntity.SessionIdWaitTimeUs.class));
    }

    public List<ObHistActiveSessionStatEntity> getTop3EventBySessionIdEqual(Long obClusterId, String clusterName,
                                                                             Long obTenantId, Long sessionId,
                                                                             long beginTimeUs, long endTimeUs) {
        return jdbcTemplate.query("SELECT event_id, " + WAITED + TENANT_WINDOW
                        + " AND session_id = :sessionId GROUP BY event_id ORDER BY " + WAITED + " DESC, event_id LIMIT 3",
                window(obClusterId, clusterName, obTenantId, beginTimeUs, endTimeUs).addValue("sessionId", sessionId),
                ROW_MAPPER);
    }

    /**
     * Every event's time waited, the longest first.
     */
    public List<ObHistActiveSessionStatEntity> listWaitTimesUsByEvent(Long obClusterId, String clusterName,
                                                                       Long obTenantId, long beginTimeUs,
                                                                       long endTimeUs) {
        return jdbcTemplate.query("SELECT event_id, " + WAITED + TENANT_WINDOW
                        + " GROUP BY event_id ORDER BY " + WAITED + " DESC, event_id",
                window(obClusterId, clusterName, obTenantId, beginTimeUs, endTimeUs), ROW_MAPPER);
    }

    private static MapSqlParameterSource window(Long obClusterId, String clusterName, Long obTenantId,
                                                long beginTimeUs, long endTimeUs) {
        return new MapSqlParameterSource("obClusterId", obClusterId).addValue("clusterName", clusterName)
                .addValue("obTenantId", obTenantId).addValue("beginTimeUs", beginTimeUs)
                .addValue("endTimeUs", endTimeUs);
    }
}
