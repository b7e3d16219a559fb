/*
 * Carries the tenant facts at the head of a report: name, mode, database version, sample count,
 * replica and zone layout, and average active sessions. It also holds the per-server resource
 * configuration.
 */
package com.veldevel.ocp.perf.ash.model;

import com.veldevel.ocp.core.constant.ob.tenant.TenantMode;

import java.time.OffsetDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BasicInformation {

    private String tenantName;

    private TenantMode mode;

    private String obVersion;

    private Long sampleCount;

    private Long replicaNum;

    private String primaryZone;

    private String locality;

    private Double avgActiveSession;

    private TenantResourceConfig tenantResourceConfig;

    private OffsetDateTime createTime;
}
