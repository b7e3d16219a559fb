/*
 * Refreshes the local wait-event catalogue from one cluster: it reads that cluster's
 * wait_event_catalog table over the cluster's own connection and upserts every row.
 */
package com.veldevel.ocp.perf.ash.internal;

import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.perf.ash.access.ObWaitEventAccess;
import com.veldevel.ocp.perf.ash.entity.monitordb.ObWaitEventEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Service;

@Service
public class ObWaitEventService {

    @Autowired
    private ClusterDaoManager clusterDaoManager;

    @Autowired
    private ObWaitEventAccess waitEventAccess;

    /**
     * Copies the cluster's wait-event catalogue into ob_wait_event.
     */
    public void refresh(Long clusterId) {
        // The whole catalogue is read into memory and written as one batch, and ids already
        // present get their name and class overwritten.
        waitEventAccess.upsert(clusterDaoManager.getClusterJdbcTemplate(clusterId).query(
                "SELECT event_id, event_name, event_class FROM wait_event_catalog",
                new BeanPropertyRowMapper<>(ObWaitEventEntity.class)));
    }
}
