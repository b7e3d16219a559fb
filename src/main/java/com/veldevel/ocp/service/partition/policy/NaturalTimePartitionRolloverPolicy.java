/*
 * Decides which daily range partitions a table should have at a given instant, and which existing
 * ones may go. Cycles start at midnight in zoneOffset, and each partition's bound is its cycle end
 * in microseconds. preCreate sets how far ahead partitions reach, while retention and preserves
 * decide expiry. These settings are suppliers, read again on each call.
 */
package com.veldevel.ocp.service.partition.policy;

import com.veldevel.ocp.common.time.Interval;
import com.veldevel.ocp.common.time.TimeUtils;
import com.veldevel.ocp.service.partition.model.DatabaseScope;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * Range partitions by natural time cycles in zoneOffset, bounded by the cycle's end in microseconds.
 */
@Getter
@Builder
public class NaturalTimePartitionRolloverPolicy {

    /**
     * Each cycle maps to the ChronoUnit used both to truncate now and to step from one partition
     * to the next.
     */
    @AllArgsConstructor
    public enum Cycle {
        DAILY(ChronoUnit.DAYS);

        private final ChronoUnit unit;
    }

    private DatabaseScope scope;

    private Cycle cycle;

    private ZoneOffset zoneOffset;

    private String tableName;

    private String partitionColumn;

    private Supplier<Duration> preCreate;

    private Supplier<Duration> retention;

    private Supplier<List<String>> preserves;

    private Function<Interval, String> partitionNameFormatter;

    /**
     * Name to bound, a cycle from now's up to now + preCreate.
     */
    public Map<String, Long> partitionsAt(Instant now) {
        Map<String, Long> partitions = new LinkedHashMap<>();
        Instant last = now.plus(preCreate.get());
        // Truncating at zoneOffset puts the first cycle at that offset's midnight. With now at
        // 10:00 on day D and preCreate of 8 days, the starts run from D through D+8, nine
        // partitions, each bounded by the following midnight.
        Instant start = now.atOffset(zoneOffset).truncatedTo(cycle.unit).toInstant();
        // The loop includes the cycle that contains now + preCreate. Bounds are produced in
        // ascending order, which the caller relies on when appending partitions.
        for (; !start.isAfter(last); start = start.plus(1, cycle.unit)) {
            Interval interval = new Interval(start, start.plus(1, cycle.unit));
            // The formatter names the partition from its cycle interval. The bound is the
            // interval's end, so rows up to the next cycle's start fall in this partition.
            partitions.put(partitionNameFormatter.apply(interval), TimeUtils.toUs(interval.end.atOffset(zoneOffset)));
        }
        return partitions;
    }

    /**
     * A partition expires when its name is not preserved and its bound is at or before now minus
     * retention, so all its rows lie before the cutoff. With retention of 3 days and now at D+10
     * 10:00, the cutoff is D+7 10:00: the partition bounded at D+7 00:00 expires and the one
     * bounded at D+8 00:00 stays.
     */
    public boolean isExpired(String partitionName, long boundUs, Instant now) {
        return !preserves.get().contains(partitionName)
                && boundUs <= TimeUtils.toUs(now.minus(retention.get()).atOffset(zoneOffset));
    }
}
