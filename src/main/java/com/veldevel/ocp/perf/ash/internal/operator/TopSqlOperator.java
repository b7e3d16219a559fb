/*
 * Builds the top-SQL section of an ASH report. It fetches per-statement audit summaries for the
 * tenant and window, then keeps the five with the longest wait time. These are combined with the
 * tenant-wide audit summary and the window length in TopSql.of.
 */
package com.veldevel.ocp.perf.ash.internal.operator;

import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;
import com.veldevel.ocp.perf.ash.model.TopSql;
import com.veldevel.ocp.perf.sql.SqlAuditRawStatService;
import com.veldevel.ocp.perf.sql.SqlStatProperties;
import com.veldevel.ocp.perf.sql.diag.access.SqlAuditStatSummaryAccess;
import com.veldevel.ocp.perf.sql.diag.entity.SqlAuditStatSummaryEntity;
import com.veldevel.ocp.perf.sql.model.SqlAuditStatBase;
import com.veldevel.ocp.perf.sql.model.SqlAuditStatSummary;
import com.veldevel.ocp.perf.sql.param.QueryTopSqlParam;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("TopSqlOperator")
public class TopSqlOperator implements AshItemOperator<TopSql> {

    /**
     * Number of statements kept after sorting by wait time.
     */
    private static final Integer TOP = 5;

    private static final Integer SQL_TEXT_LENGTH = 65535;

    @Autowired
    private SqlAuditStatSummaryAccess summaryDao;

    @Autowired
    private SqlAuditRawStatService rawStatService;

    @Autowired
    private SqlStatProperties properties;

    @Override
    public String name() {
        return "TopSqlOperator";
    }


    @Override
    public String reportKey() {
        return "topSql";
    }


    @Override
    public TopSql generateReport(GenerateAshReportContext context) {
        // Context times are microseconds and are converted to UTC for the query; results are not
        // split per server.
        QueryTopSqlParam param = QueryTopSqlParam.builder()
                .clusterId(context.clusterId).tenantId(context.tenantId)
                .startTime(TimeUtils.usToUtc(context.beginTimeUs))
                .endTime(TimeUtils.usToUtc(context.endTimeUs)).sqlTextLength(SQL_TEXT_LENGTH)
                .groupByServer(false).inner(true).build();
        // Rows with zero wait time are then dropped, and the rest are sorted by descending sum
        // wait time before the first five are kept. For example, wait times 3, 0 and 7 leave 7
        // then 3.
        List<SqlAuditStatSummary> sqlAuditStatSummaries = rawStatService.topSql(param);

        // filter wait_time > 0, order by wait_time desc and get top sql
        sqlAuditStatSummaries = sqlAuditStatSummaries.stream()
                .filter(sqlAuditStatSummary -> sqlAuditStatSummary.getSumWaitTime() > 0)
                .sorted(Comparator.comparingDouble(SqlAuditStatBase::getSumWaitTime).reversed())
                .limit(TOP).collect(Collectors.toList());
        // When no statement waited at all, an empty TopSql is returned and the tenant summary is
        // never queried.
        if (sqlAuditStatSummaries.size() == 0) {
            return new TopSql();
        }

        SqlAuditStatSummaryEntity tenantSqlAuditSummary =
                summaryDao.queryByTenant(properties.getQueryTimeout(), 0,
                        context.obClusterId, context.clusterName, context.obTenantId, context.beginTimeUs,
                        context.endTimeUs);

        // The last argument is the window length in microseconds; for example, begin 1,000,000 and
        // end 61,000,000 give 60,000,000.
        return TopSql.of(tenantSqlAuditSummary, sqlAuditStatSummaries,
                context.getEndTimeUs() - context.getBeginTimeUs());

    }
}
