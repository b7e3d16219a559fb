package com.veldevel.ocp.perf.ash.entity.monitordb;

import lombok.Data;

/**
 * ASH samples of ob_hist_active_session_stat_0 summed by session or by event, in microseconds.
 */
@Data
public class ObHistActiveSessionStatEntity {

    /**
     * Only the grouping column is filled by a query, so either sessionId or eventId stays null.
     */
    private Long sessionId;

    private Long eventId;

    private Long deltaTimeWaitedUs;

    @Data
    public static class SessionIdWaitTimeUs {

        private Long sessionId;

        private Long deltaTimeWaitedUs;
    }
}
