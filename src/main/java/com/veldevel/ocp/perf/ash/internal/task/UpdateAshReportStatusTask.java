/*
 * Task step that marks the report whose id is in the context as SUCCESSFUL in the report metadata
 * through AshReportMapper.
 */
package com.veldevel.ocp.perf.ash.internal.task;

import com.veldevel.ocp.core.constant.performance.ReportStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.perf.ash.metadb.dao.AshReportMapper;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class UpdateAshReportStatusTask implements Subtask {

    @Override
    public String getName() {
        return "Update report status";
    }

    @Override
    public int getDefaultTimeout() {
        return 60;
    }

    @Override
    public void cancel() {

    }

    @Override
    public Context run(Context c) {
        // REPORT_ID must hold a decimal long; Long.parseLong throws NumberFormatException
        // otherwise, including when the value is null.
        long reportId = Long.parseLong(c.get(ContextKey.REPORT_ID));
        ReportStatus status = ReportStatus.SUCCESSFUL;
        AshReportMapper reportMapper = BeanUtils.getBean(AshReportMapper.class);
        reportMapper.updateReportStatus(reportId, status);
        log.info("Update report status success: {}", status);
        return c;
    }


    @Override
    public Context rollback(Context c) {
        // Rollback leaves the stored report status as it is.
        return c;
    }
}
