/*
 * Keeps the range partitions of each policy's table in step with time. It reads the table's
 * current partitions, adds those the policy wants beyond the highest existing bound, and drops
 * those the policy reports as expired. It runs for every policy bean once the application is
 * ready, then on a fixed delay, each time with the current instant.
 */
package com.veldevel.ocp.service.partition;

import com.veldevel.ocp.service.partition.policy.NaturalTimePartitionRolloverPolicy;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Applies every partition policy to its table at start and then on a fixed delay.
 */
@Service
public class PartitionRolloverService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private List<NaturalTimePartitionRolloverPolicy> policies;

    @EventListener(ApplicationReadyEvent.class)
    @Scheduled(initialDelayString = "${ocp.partition.delay-ms}", fixedDelayString = "${ocp.partition.delay-ms}")
    public void rollover() {
        // Each policy gets its own Instant.now(), so a policy later in the list sees a slightly
        // later time.
        policies.forEach(policy -> apply(policy, Instant.now()));
    }

    /**
     * Adds the needed partitions beyond the highest existing bound and drops the expired ones.
     */
    public void apply(NaturalTimePartitionRolloverPolicy policy, Instant now) {
        String table = policy.getTableName();
        // LinkedHashMap keeps partitions in ordinal position order, so drops run in the table's
        // partition order.
        Map<String, Long> existing = new LinkedHashMap<>();
        jdbcTemplate.query("SELECT partition_name, partition_description FROM information_schema.partitions"
                        + " WHERE table_schema = DATABASE() AND table_name = ? ORDER BY partition_ordinal_position",
                rs -> {
                    // partition_description holds the VALUES LESS THAN bound and is read as a
                    // number; a SQL NULL reads as 0 under JDBC getLong.
                    existing.put(rs.getString(1), rs.getLong(2));
                }, table);
        // With no partitions the highest bound is Long.MIN_VALUE, so every wanted partition is
        // added.
        long highest = existing.values().stream().mapToLong(Long::longValue).max().orElse(Long.MIN_VALUE);
        policy.partitionsAt(now).forEach((name, bound) -> {
            // Only bounds above the highest existing one are added, because range partitions can
            // only be appended after the last. A wanted bound at or below it is skipped whether or
            // not that partition exists.
            if (bound > highest) {
                jdbcTemplate.execute("ALTER TABLE " + table + " ADD PARTITION (PARTITION " + name
                        + " VALUES LESS THAN (" + bound + "))");
            }
        });
        // Expiry is checked only against the partitions read before the additions, so a partition
        // added in this run is never dropped in the same run.
        existing.forEach((name, bound) -> {
            if (policy.isExpired(name, bound, now)) {
                jdbcTemplate.execute("ALTER TABLE " + table + " DROP PARTITION " + name);
            }
        });
    }
}
