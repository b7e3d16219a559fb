package com.veldevel.ocp.perf.sql;

import lombok.Data;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The timeout falls back to 60 when ocp.perf.sql.query-timeout is not set.
 */
@Data
@Component
public class SqlStatProperties {

    /**
     * Seconds a query on the SQL statistics may run.
     */
    @Value("${ocp.perf.sql.query-timeout:60}")
    private int queryTimeout;
}
