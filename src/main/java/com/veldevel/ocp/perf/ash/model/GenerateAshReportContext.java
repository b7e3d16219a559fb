/*
 * Carries one report generation's cluster ids, tenant ids and time window, read from a task
 * Context, so that every report section queries with the same scope.
 */
package com.veldevel.ocp.perf.ash.model;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

import lombok.Data;

/**
 * What a report section needs: the platform ids, the database ids and the window in microseconds.
 */
@Data
public class GenerateAshReportContext {

    public Long clusterId;

    public Long tenantId;

    public Long obClusterId;

    public String clusterName;

    public Long obTenantId;

    /**
     * The window bounds are primitives parsed with Long.parseLong. Unlike the ids, they read 0 on
     * a fresh instance rather than null.
     */
    public long beginTimeUs;

    public long endTimeUs;

    /**
     * Every value is read as a string. A missing or non-numeric id or bound makes Long.valueOf or
     * Long.parseLong throw NumberFormatException, while clusterName is copied as it stands.
     */
    public static GenerateAshReportContext from(Context c) {
        GenerateAshReportContext context = new GenerateAshReportContext();
        context.clusterId = Long.valueOf(c.get(ContextKey.CLUSTER_ID));
        context.tenantId = Long.valueOf(c.get(ContextKey.TENANT_ID));
        context.obClusterId = Long.valueOf(c.get(ContextKey.OB_CLUSTER_ID));
        context.clusterName = c.get(ContextKey.CLUSTER_NAME);
        context.obTenantId = Long.valueOf(c.get(ContextKey.OB_TENANT_ID));
        context.beginTimeUs = Long.parseLong(c.get(ContextKey.BEGIN_TIME_US));
        context.endTimeUs = Long.parseLong(c.get(ContextKey.END_TIME_US));
        return context;
    }
}
