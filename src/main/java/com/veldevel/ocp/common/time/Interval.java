package com.veldevel.ocp.common.time;

import java.time.Duration;
import java.time.Instant;

import lombok.AllArgsConstructor;

/**
 * A time window from start (inclusive) to end.
 */
@AllArgsConstructor
public class Interval {

    public final Instant start;

    public final Instant end;

    /**
     * Negative when end comes before start; the constructor does not check the order.
     */
    public Duration duration() {
        return Duration.between(start, end);
    }
}
