/*
 * Holds refreshable ASH analysis settings and validates a requested analysis interval against
 * them. checkQueryParam tests the maximum length, then the earliest allowed start, then the
 * minimum length, and throws on the first rule broken.
 */
package com.veldevel.ocp.perf.ash.internal;

import com.veldevel.ocp.common.time.Interval;
import com.veldevel.ocp.core.i18n.ErrorCodes;

import java.time.Duration;
import java.time.OffsetDateTime;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Service;

@Data
@RefreshScope
@Service
public class ObAshProperties {

    /**
     * Parsed with Spring Boot's simple duration style, so values such as 60m or 2h are accepted;
     * the field initializer only applies until the injected value replaces it.
     */
    @Value("#{T(org.springframework.boot.convert.DurationStyle).SIMPLE.parse(\"${ocp.perf.ash.max-analyse-range:60m}\")}")
    private Duration maxAnalyseRange = Duration.ofMinutes(60);

    @Value("${ocp.perf.ash.earliest-analyse-time:8}")
    private int earliestAnalyseTime = 8;

    @Value("${ocp.perf.ash.report-retention-days:90}")
    private Integer reportRetentionDays;

    private int minAnalyseRange = 60;

    /**
     * Example with defaults: a 90-minute interval fails the first check and reports 60 minutes,
     * while a 30-second interval starting an hour ago passes the first two checks and fails the
     * last.
     */
    public void checkQueryParam(Interval interval) {
        if (interval.duration().compareTo(maxAnalyseRange) > 0) {
            throw ErrorCodes.ASH_REPORT_EXCEED_MAX_ANALYSE_RANGE
                    .exception(maxAnalyseRange.toMinutes());
        }

        // The cutoff is earliestAnalyseTime days before now.
        if (interval.start.isBefore(OffsetDateTime.now().minusDays(earliestAnalyseTime).toInstant())) {
            throw ErrorCodes.ASH_REPORT_EXCEED_EARLIEST_ANALYSE_TIME.exception(earliestAnalyseTime);
        }

        // minAnalyseRange is compared in whole seconds, so an interval of 59.9 seconds counts as
        // 59 and fails.
        if (interval.duration().getSeconds() < minAnalyseRange) {
            throw ErrorCodes.ASH_REPORT_LESS_THAN_MIN_ANALYSE_RANGE.exception(minAnalyseRange);
        }
    }

}
