/*
 * Registers a Spring bean holding the daily partition rollover policy for the active-session
 * history table, which is partitioned on sample_time in UTC. The private builder assembles the
 * policy. Its retention supplier reads earliestAnalyseTime from ObAshProperties, the same day
 * count that ObAshProperties uses as the cutoff for analysis queries.
 */
package com.veldevel.ocp.perf.ash.internal;

import com.google.common.collect.Lists;
import com.veldevel.ocp.common.time.Interval;
import com.veldevel.ocp.service.partition.model.DatabaseScope;
import com.veldevel.ocp.service.partition.policy.NaturalTimePartitionRolloverPolicy;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AshConfiguration {

    @Autowired
    private ObAshProperties properties;

    private NaturalTimePartitionRolloverPolicy build(String table) {

        ZoneOffset zoneOffset = ZoneOffset.UTC;

        // Partition names are 'P' followed by the UTC calendar date of the interval start as eight
        // digits (year, month, day), so a daily interval starting at midnight UTC gives one
        // distinct name per day.
        Function<Interval, String> nameFormatter = ((Function<Interval, Instant>)
                (interval -> interval.start))
                .andThen(instant -> instant.atOffset(zoneOffset))
                .andThen(offsetDateTime -> offsetDateTime.format(DateTimeFormatter.ofPattern("'P'yyyyMMdd")));

        return NaturalTimePartitionRolloverPolicy.builder()
                .scope(DatabaseScope.Monitordb)
                .cycle(NaturalTimePartitionRolloverPolicy.Cycle.DAILY)
                .zoneOffset(zoneOffset)
                .tableName(table)
                .partitionColumn("sample_time")
                .preCreate(() -> Duration.ofDays(8))
                .retention(() -> Duration.ofDays(properties.getEarliestAnalyseTime()))
                .preserves(() -> Lists.newArrayList("DUMMY"))
                .partitionNameFormatter(nameFormatter).build();
    }

    @Bean("pdForObHistActiveSessionStat")
    public NaturalTimePartitionRolloverPolicy pdForSessionStat() {
        return build("ob_hist_active_session_stat_0");
    }

}
