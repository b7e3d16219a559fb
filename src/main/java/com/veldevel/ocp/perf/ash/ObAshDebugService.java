/*
 * Report data behind the controller's data and mock-report endpoints.
 */
package com.veldevel.ocp.perf.ash;

import com.veldevel.ocp.perf.ash.model.AshReport;

public interface ObAshDebugService {

    AshReport getAshReport();

    AshReport getReportData(Long clusterId, Long tenantId, Long reportId);
}
