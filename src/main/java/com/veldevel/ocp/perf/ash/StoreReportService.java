package com.veldevel.ocp.perf.ash;

import com.veldevel.ocp.perf.ash.param.StoreReportParam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * Stores reports as files, a folder a bucket: the report folder stands in for the object store.
 */
@Service
public class StoreReportService {

    @Value("${ocp.perf.ash.report-dir}")
    private String reportDir;

    /**
     * Writes the template with the value after the marker; returns the file's size.
     */
    public Long storeReport(StoreReportParam param) throws IOException {
        // The template is read from the classpath, not from the filesystem.
        String template = new ClassPathResource(param.getTemplatePath()).getContentAsString(StandardCharsets.UTF_8);
        File file = getReportFile(param.getOssBucketName(), param.getReportId());
        // The value is appended after every occurrence of the marker, a template without the
        // marker is written unchanged, parent folders are created as needed, and an existing file
        // is overwritten.
        FileUtils.writeStringToFile(file, template.replace(param.getReplaceKeyWords(),
                param.getReplaceKeyWords() + " " + param.getReportValue()), StandardCharsets.UTF_8);
        return file.length();
    }

    public File getReportFile(String ossBucketName, Long reportId) {
        // Layout is reportDir/bucket/reportId.html, e.g. report 42 in bucket ash-report gives
        // ash-report/42.html under reportDir.
        return new File(new File(reportDir, ossBucketName), reportId + ".html");
    }
}
