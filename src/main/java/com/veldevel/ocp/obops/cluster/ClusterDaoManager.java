/*
 * Reads cluster and tenant rows from the metadb through the injected JdbcTemplate. It also builds
 * a separate JdbcTemplate for one cluster from the URL and credentials stored in that cluster's
 * row.
 */
package com.veldevel.ocp.obops.cluster;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.stereotype.Component;

/**
 * The clusters registered in metadb, and a connection to each from its row.
 */
@Component
public class ClusterDaoManager {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public List<Long> allClusterIds() {
        return jdbcTemplate.queryForList("SELECT id FROM ob_cluster ORDER BY id", Long.class);
    }

    public JdbcTemplate getClusterJdbcTemplate(Long clusterId) {
        // queryForMap throws when no row has this id. A new DriverManagerDataSource is made on
        // every call, and it opens a plain new connection each time one is requested.
        Map<String, Object> cluster = jdbcTemplate.queryForMap(
                "SELECT jdbc_url, username, password FROM ob_cluster WHERE id = ?", clusterId);
        return new JdbcTemplate(new DriverManagerDataSource((String) cluster.get("jdbc_url"),
                (String) cluster.get("username"), (String) cluster.get("password")));
    }

    public Map<String, Object> getTenant(Long clusterId, Long tenantId) {
        // The aliases give cluster_name and tenant_name distinct keys in the map, and
        // ObAshServiceImpl reads the values under those keys.
        return jdbcTemplate.queryForMap("SELECT c.name AS cluster_name, c.ob_cluster_id, t.ob_tenant_id,"
                + " t.name AS tenant_name FROM ob_cluster c JOIN ob_tenant t ON t.cluster_id = c.id"
                + " WHERE c.id = ? AND t.id = ?", clusterId, tenantId);
    }
}
