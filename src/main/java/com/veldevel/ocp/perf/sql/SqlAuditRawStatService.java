/*
 * Looks up a tenant's database-side ids through the cluster manager, then asks the statistics
 * access for per-statement sums in the requested window.
 */
package com.veldevel.ocp.perf.sql;

import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.perf.sql.diag.access.SqlAuditStatSummaryAccess;
import com.veldevel.ocp.perf.sql.model.SqlAuditStatSummary;
import com.veldevel.ocp.perf.sql.param.QueryTopSqlParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SqlAuditRawStatService {

    @Autowired
    private ClusterDaoManager clusterDaoManager;

    @Autowired
    private SqlAuditStatSummaryAccess summaryAccess;

    /**
     * The statements of the param's tenant in its window, one row per statement.
     */
    public List<SqlAuditStatSummary> topSql(QueryTopSqlParam param) {
        // The casts expect ob_cluster_id and ob_tenant_id to come back as Long and cluster_name as
        // String. A key the map lacks yields null, which is passed on as a query parameter.
        Map<String, Object> tenant = clusterDaoManager.getTenant(param.getClusterId(), param.getTenantId());
        // Start and end become microseconds to match collect_time_us. sqlTextLength caps each
        // statement text, and a null sqlTextLength throws on unboxing to the int parameter.
        return summaryAccess.queryBySql((Long) tenant.get("ob_cluster_id"),
                (String) tenant.get("cluster_name"), (Long) tenant.get("ob_tenant_id"),
                TimeUtils.toUs(param.getStartTime()), TimeUtils.toUs(param.getEndTime()),
                param.getSqlTextLength());
    }
}
