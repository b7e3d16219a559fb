/*
 * REST endpoints under /api/v1/ash that create an ASH report for a tenant, return a stored report
 * as HTML, and return report data or a mock report through the debug service. Any
 * IllegalArgumentException thrown while handling these requests, such as those ErrorCodes builds,
 * becomes a 400 response whose body is the exception message.
 */
package com.veldevel.ocp.perf.ash;

import com.veldevel.ocp.perf.ash.model.AshReport;

import java.time.OffsetDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/ash")
public class ObAshController {

    @Autowired
    private ObAshService ashService;

    @Autowired
    private ObAshDebugService debugService;

    @PostMapping("/clusters/{clusterId}/tenants/{tenantId}/reports")
    public Long createReport(@PathVariable Long clusterId, @PathVariable Long tenantId, @RequestParam String name,
                             @RequestParam OffsetDateTime startTime, @RequestParam OffsetDateTime endTime) {
        // Generation runs inside this request, and the new report id comes back only after the
        // task template has finished.
        return ashService.createReport(clusterId, tenantId, name, startTime, endTime);
    }

    @GetMapping(value = "/clusters/{clusterId}/reports/{reportId}", produces = MediaType.TEXT_HTML_VALUE)
    public Resource getReport(@PathVariable Long clusterId, @PathVariable Long reportId) {
        return ashService.getReport(clusterId, reportId);
    }

    @GetMapping("/clusters/{clusterId}/tenants/{tenantId}/reports/{reportId}/data")
    public AshReport getReportData(@PathVariable Long clusterId, @PathVariable Long tenantId,
                                   @PathVariable Long reportId) {
        return debugService.getReportData(clusterId, tenantId, reportId);
    }

    @GetMapping("/mock-report")
    public AshReport getAshReport() {
        return debugService.getAshReport();
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<String> badRequest(IllegalArgumentException e) {
        // Only the message is returned as the body, so the refusal text reaches the client
        // unchanged.
        return ResponseEntity.badRequest().body(e.getMessage());
    }
}
