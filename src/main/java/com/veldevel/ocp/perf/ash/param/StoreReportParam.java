package com.veldevel.ocp.perf.ash.param;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StoreReportParam {

    private String ossBucketName;

    private Long reportId;

    private String reportName;

    /**
     * Classpath of the HTML template.
     */
    private String templatePath;

    /**
     * The marker in the template that the report value is put after.
     */
    private String replaceKeyWords;

    private String reportValue;
}
