/*
 * Creates ASH reports synchronously. It checks the window, reads the tenant's cluster names and
 * ids, inserts a report row, fills an Argument, and runs a two-step Template that generates the
 * report and updates its status, all in the calling thread. Reports are served and removed as
 * files named by report id in the ash-report bucket of StoreReportService.
 */
package com.veldevel.ocp.perf.ash.internal;

import com.veldevel.ocp.common.time.Interval;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.core.constant.performance.ReportStatus;
import com.veldevel.ocp.core.task.common.Argument;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.TemplateBuilder;
import com.veldevel.ocp.obops.cluster.ClusterDaoManager;
import com.veldevel.ocp.perf.ash.ObAshService;
import com.veldevel.ocp.perf.ash.StoreReportService;
import com.veldevel.ocp.perf.ash.internal.task.GenerateAshReportTask;
import com.veldevel.ocp.perf.ash.internal.task.UpdateAshReportStatusTask;
import com.veldevel.ocp.perf.ash.metadb.dao.AshReportMapper;
import com.veldevel.ocp.perf.ash.model.AshReportDescription;
import com.veldevel.ocp.perf.ash.utils.WorkloadUtils;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ObAshServiceImpl implements ObAshService {

    // The bucket GenerateAshReportTask stores reports in
    private static final String REPORT_BUCKET = "ash-report";

    @Autowired
    private ObAshProperties properties;

    @Autowired
    private ClusterDaoManager clusterDaoManager;

    @Autowired
    private AshReportMapper reportMapper;

    @Autowired
    private StoreReportService storeReportService;

    @Override
    public Long createReport(Long clusterId, Long tenantId, String name, OffsetDateTime beginTime,
                             OffsetDateTime endTime) {
        // The window check runs first, so a refused window throws before any row is inserted.
        properties.checkQueryParam(new Interval(beginTime.toInstant(), endTime.toInstant()));
        // queryForMap throws when the cluster and tenant ids match no joined row, which also
        // happens before the insert.
        Map<String, Object> tenant = clusterDaoManager.getTenant(clusterId, tenantId);
        // The row is inserted with status CREATING; its generated id names the report file and is
        // passed on to the tasks.
        Long reportId = reportMapper.insert(clusterId, tenantId, name);
        AshReportDescription description = AshReportDescription.builder().id(reportId).name(name)
                .clusterId(clusterId).clusterName((String) tenant.get("cluster_name"))
                .obClusterId((Long) tenant.get("ob_cluster_id")).tenantId(tenantId)
                .obTenantId((Long) tenant.get("ob_tenant_id")).tenantName((String) tenant.get("tenant_name"))
                .beginReportTime(beginTime).endReportTime(endTime).generateTime(OffsetDateTime.now())
                .status(ReportStatus.CREATING).build();

        Argument argument = new Argument();
        argument.putList(ContextKey.ASH_ITEM_NAMES.getValue(),
                Arrays.asList("SessionOperator", "TopSqlOperator", "WaitEventOperator"));
        // Each value is stored as its toString form under the key's lower-case name, so the times
        // travel as microseconds since the epoch; e.g. 1970-01-01T00:00:01Z becomes "1000000".
        // Map.of takes at most ten pairs, and all ten are used here. It throws
        // NullPointerException when any value is null, for example a tenant row without
        // cluster_name.
        Map.of(ContextKey.REPORT_ID, reportId, ContextKey.REPORT_NAME, name, ContextKey.REPORT_DESCRIPTION,
                WorkloadUtils.buildReportContent(description, "description"), ContextKey.CLUSTER_ID, clusterId,
                ContextKey.TENANT_ID, tenantId, ContextKey.OB_CLUSTER_ID, description.getObClusterId(),
                ContextKey.CLUSTER_NAME, description.getClusterName(), ContextKey.OB_TENANT_ID,
                description.getObTenantId(), ContextKey.BEGIN_TIME_US, TimeUtils.toUs(beginTime),
                ContextKey.END_TIME_US, TimeUtils.toUs(endTime))
                .forEach((key, value) -> argument.put(key.getValue(), value.toString()));
        // Template logs subtask failures instead of throwing them, so the report id is returned
        // even when generation failed.
        new TemplateBuilder().name("Generate ASH report").andThen(new GenerateAshReportTask())
                .andThen(new UpdateAshReportStatusTask()).build().run(argument);
        return reportId;
    }

    @Override
    public Resource getReport(Long clusterId, Long reportId) {
        return new FileSystemResource(storeReportService.getReportFile(REPORT_BUCKET, reportId));
    }

    /**
     * Removes the reports older than report-retention-days, row and file.
     */
    @Scheduled(fixedDelayString = "${ocp.perf.ash.report-retention-delay-ms}")
    public void removeExpiredReports() {
        // The file is deleted before the row, and deleteQuietly ignores a missing file, so a
        // report that never got a file is still removed.
        for (Long reportId : reportMapper.listIdsCreatedDaysAgo(properties.getReportRetentionDays())) {
            FileUtils.deleteQuietly(storeReportService.getReportFile(REPORT_BUCKET, reportId));
            reportMapper.delete(reportId);
        }
    }
}
