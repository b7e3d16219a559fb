package com.veldevel.ocp.common.time;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

public final class TimeUtils {

    private TimeUtils() {}

    /**
     * Microseconds since the epoch, the unit of the monitoring tables' times.
     */
    public static long toUs(OffsetDateTime time) {
        // Sub-microsecond precision is truncated; e.g. one second after the epoch gives 1000000.
        return ChronoUnit.MICROS.between(Instant.EPOCH, time.toInstant());
    }

    /**
     * Inverse of toUs, always at the UTC offset, whatever offset the original time had.
     */
    public static OffsetDateTime usToUtc(long us) {
        return Instant.EPOCH.plus(us, ChronoUnit.MICROS).atOffset(ZoneOffset.UTC);
    }
}
