package com.veldevel.ocp.perf.ash;

import java.time.OffsetDateTime;

import org.springframework.core.io.Resource;

/**
 * Called by ObAshController, where an IllegalArgumentException from these methods becomes a 400
 * response.
 */
public interface ObAshService {

    /**
     * Checks the window, then generates and stores the ASH report of a tenant; returns its id.
     */
    Long createReport(Long clusterId, Long tenantId, String name, OffsetDateTime beginTime, OffsetDateTime endTime);

    /**
     * The stored HTML report.
     */
    Resource getReport(Long clusterId, Long reportId);
}
