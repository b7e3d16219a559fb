/*
 * Runs the ASH report generation step. It looks up each requested operator by bean name, runs the
 * operators in parallel on a fork-join pool, and turns each result into a content fragment. The
 * fragments and the report description are joined into one object that StoreReportService stores
 * with the report template. On success the stored size is recorded on the report; on failure the
 * report is marked FAILED and the exception is rethrown. rollback resets the status to CREATING
 * and runs the step again.
 */
package com.veldevel.ocp.perf.ash.internal.task;

import com.veldevel.ocp.core.constant.performance.ReportStatus;
import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;
import com.veldevel.ocp.core.task.runtime.Subtask;
import com.veldevel.ocp.core.util.BeanUtils;
import com.veldevel.ocp.core.util.ContextUtils;
import com.veldevel.ocp.perf.ash.StoreReportService;
import com.veldevel.ocp.perf.ash.internal.operator.AshItemOperator;
import com.veldevel.ocp.perf.ash.metadb.dao.AshReportMapper;
import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;
import com.veldevel.ocp.perf.ash.param.StoreReportParam;
import com.veldevel.ocp.perf.ash.utils.WorkloadUtils;
import com.veldevel.ocp.service.task.util.Beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.RecursiveTask;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GenerateAshReportTask implements Subtask {

    @Override
    public String getName() {
        return "Generate ASH report";
    }

    @Override
    public int getDefaultTimeout() {
        return 300;
    }

    /**
     * Fork-join task over a list of operator bean names. With one name it runs that operator
     * itself; with more it forks one single-name subtask per name and collects their fragments in
     * name order.
     */
    private static class GenerateTask extends RecursiveTask<List<String>> {
        final List<String> operationNames;
        final Context taskContext;

        GenerateTask(Context c, List<String> names) {
            this.taskContext = c;
            this.operationNames = names;
        }

        @Override
        protected List<String> compute() {
            List<String> result = new ArrayList<>();
            // Leaf case: the operator's item is rendered under its report key, and any exception
            // propagates to whoever joins this task.
            if(operationNames.size() == 1) {
                AshItemOperator operator = BeanUtils.getBean(operationNames.get(0), AshItemOperator.class);
                Object item = operator.generateReport(GenerateAshReportContext.from(taskContext));
                String reportKey = operator.reportKey();
                String content = WorkloadUtils.buildReportContent(item, reportKey);
                log.info("Generate report for {} success", operationNames.get(0));
                result.add(content);
                return  result;
            }
            List<GenerateTask> subTaskList = new ArrayList<>();
            for (String operationName : operationNames) {
                GenerateTask subTask = new GenerateTask(taskContext, Collections.singletonList(operationName));
                subTaskList.add(subTask);
                try {
                    // A failure to fork is only logged; the subtask is still joined in the loop
                    // below.
                    subTask.fork();
                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }
            }
            for (GenerateTask task : subTaskList) {
                try {
                    // join rethrows a subtask's failure, which is logged and that operator's
                    // fragment is left out, so the report is built from the operators that
                    // succeeded.
                    result.add(task.join().get(0));
                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }
            }

            return  result;
        }
    }

    @Override
    public Context run(Context c) {
        ForkJoinPool forkJoinPool = Beans.generateAshReportForkJoin();
        // Initialised before parsing so the catch block has an id to mark failed; if parsing
        // itself fails it stays 0.
        long reportId = 0L;
        try {
            List<String> operationNames = ContextUtils.getContextList(c, ContextKey.ASH_ITEM_NAMES);
            reportId = Long.parseLong(c.get(ContextKey.REPORT_ID));
            String reportName = c.get(ContextKey.REPORT_NAME);
            String reportDescription = c.get(ContextKey.REPORT_DESCRIPTION);

            AshReportMapper reportMapper = BeanUtils.getBean(AshReportMapper.class);
            GenerateTask task = new GenerateTask(c, operationNames);
            // invoke blocks until every operator has finished or failed.
            List<String> reportContents = forkJoinPool.invoke(task);
            log.info("Start to store workload report, report name is {}, report id is {}", reportName, reportId);
            // One object is assembled from the description and each fragment separated by commas;
            // for example, description a with fragments b and c gives {a,b,c}.
            String content = "{" + reportDescription + "," + String.join(",", reportContents)
                    + "}";
            StoreReportService storeReportService = BeanUtils.getBean(StoreReportService.class);
            Long reportSize = storeReportService.storeReport(StoreReportParam.builder()
                    .ossBucketName("ash-report")
                    .replaceKeyWords("window.__OCP_REPORT_DATA =")
                    .templatePath("static/report/ashReportTemplate.html")
                    .reportId(reportId)
                    .reportName(reportName)
                    .reportValue(content)
                    .build());
            log.info("Store report success, reportName is {}", reportName);

            // The size is saved on the report row only after storing succeeded.
            reportMapper.updateReportSize(reportId, reportSize);
        } catch (Exception e) {
            // Any failure marks the report FAILED, then is rethrown wrapped in RuntimeException so
            // the task framework sees this step as failed.
            log.warn("Fail to generate report context, error message is {}, stackTrace is {}", e.getMessage(),
                    e.getStackTrace());
            AshReportMapper reportMapper = BeanUtils.getBean(AshReportMapper.class);
            log.info("Start to update report status to failed, report id is {}", reportId);
            reportMapper.updateReportStatus(reportId, ReportStatus.FAILED);
            log.info("Finish update report status to failed, report id is {}", reportId);
            throw new RuntimeException(e);
        }
        return c;
    }

    @Override
    public Context rollback(Context c) {
        // Retry path: status goes back to CREATING before the whole step is rerun, so a second
        // failure sets it to FAILED again through run.
        long reportId = Long.parseLong(c.get(ContextKey.REPORT_ID));
        AshReportMapper reportMapper = BeanUtils.getBean(AshReportMapper.class);
        log.info("Start to update report status to creating for retry");
        reportMapper.updateReportStatus(reportId, ReportStatus.CREATING);
        log.info("Finish update report status to creating for retry");
        return run(c);
    }

    @Override
    public void cancel() {}
}
