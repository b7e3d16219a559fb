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
 * Range partitions of a table by natural time cycles (days in zoneOffset), bounded by each cycle's
 * end in microseconds, created preCreate ahead and expired after retention.
 */
@Getter
@Builder
public class NaturalTimePartitionRolloverPolicy {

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
     * The partitions the table needs at now, name to bound, in bound order: one a cycle from the
     * current one up to now + preCreate.
     */
    public Map<String, Long> partitionsAt(Instant now) {
        Map<String, Long> partitions = new LinkedHashMap<>();
        Instant last = now.plus(preCreate.get());
        Instant start = now.atOffset(zoneOffset).truncatedTo(cycle.unit).toInstant();
        for (; !start.isAfter(last); start = start.plus(1, cycle.unit)) {
            Interval interval = new Interval(start, start.plus(1, cycle.unit));
            partitions.put(partitionNameFormatter.apply(interval), TimeUtils.toUs(interval.end.atOffset(zoneOffset)));
        }
        return partitions;
    }

    public boolean isExpired(String partitionName, long boundUs, Instant now) {
        return !preserves.get().contains(partitionName)
                && boundUs <= TimeUtils.toUs(now.minus(retention.get()).atOffset(zoneOffset));
    }
}
