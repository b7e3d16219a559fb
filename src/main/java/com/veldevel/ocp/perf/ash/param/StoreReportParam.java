/*
 * Names what storing one report needs: the bucket, the report id and name, a template path, the
 * keyword to replace, and the report content.
 */
package com.veldevel.ocp.perf.ash.param;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class StoreReportParam {

    private String ossBucketName;

    private Long reportId;

    private String reportName;

    private String templatePath;

    private String replaceKeyWords;

    private String reportValue;
}
