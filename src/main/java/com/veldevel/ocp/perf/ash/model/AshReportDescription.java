/*
 * Describes one stored report. It records which cluster and tenant the report covers, by both
 * platform ids and database ids, and its time window. It also records when and by whom the report
 * was generated, its size and its status.
 */
package com.veldevel.ocp.perf.ash.model;

import com.veldevel.ocp.core.constant.performance.ReportStatus;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AshReportDescription {

    private Long id;

    private String name;

    private Long clusterId;

    private String clusterName;

    private Long obClusterId;

    private Long tenantId;

    private Long obTenantId;

    private String tenantName;

    private String creator;

    private OffsetDateTime beginReportTime;

    private OffsetDateTime endReportTime;

    private OffsetDateTime generateTime;

    private Long reportSize;

    private Long taskInstanceId;

    private ReportStatus status;
}
