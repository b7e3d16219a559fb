package com.veldevel.ocp.service.task.util;

import java.util.concurrent.ForkJoinPool;

public final class Beans {

    /**
     * Created with the class, with one worker per available processor by default.
     */
    private static final ForkJoinPool GENERATE_ASH_REPORT_FORK_JOIN = new ForkJoinPool();

    private Beans() {}

    /**
     * The one pool that every ASH report generation shares.
     */
    public static ForkJoinPool generateAshReportForkJoin() {
        return GENERATE_ASH_REPORT_FORK_JOIN;
    }
}
