/*
 * Builds the top-wait-event section of an ASH report. It reads the tenant's total SQL elapsed time
 * from the audit summary and hands it to the active-session stat service together with the report
 * context and a limit of five.
 */
package com.veldevel.ocp.perf.ash.internal.operator;

import com.veldevel.ocp.perf.ash.internal.ObHistActiveSessionStatService;
import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;
import com.veldevel.ocp.perf.ash.model.TopWaitEvent;
import com.veldevel.ocp.perf.sql.SqlStatProperties;
import com.veldevel.ocp.perf.sql.diag.access.SqlAuditStatSummaryAccess;
import com.veldevel.ocp.perf.sql.diag.entity.SqlAuditStatSummaryEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("WaitEventOperator")
public class WaitEventOperator implements AshItemOperator<TopWaitEvent> {


    @Autowired
    private ObHistActiveSessionStatService activeSessionStatService;

    @Autowired
    private SqlAuditStatSummaryAccess summaryDao;

    @Autowired
    private SqlStatProperties properties;

    /**
     * Limit passed to getWaitEvent as its third argument.
     */
    public static final long EVENT_TOP_N = 5;

    @Override
    public String name() {
        return "WaitEventOperator";
    }


    @Override
    public String reportKey() {
        return "topWaitEvent";
    }


    @Override
    public TopWaitEvent generateReport(GenerateAshReportContext context) {
        SqlAuditStatSummaryEntity sqlAuditStatSummaryEntity =
                summaryDao.queryByTenant(properties.getQueryTimeout(), 0, context.obClusterId, context.clusterName,
                        context.obTenantId, context.beginTimeUs, context.endTimeUs);
        // The elapsed time is read straight from the returned entity, so queryByTenant must yield
        // an entity for the window for this call to proceed.
        return activeSessionStatService.getWaitEvent(context, sqlAuditStatSummaryEntity.getElapsedTimeUs(),
                EVENT_TOP_N);
    }
}
