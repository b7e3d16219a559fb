/*
 * One row of the load profile: a SQL type with its count of distinct SQL ids, its activity ratio
 * and its average active sessions.
 */
package com.veldevel.ocp.perf.ash.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SqlTypeStat {

    private String sqlType;

    private Long distinctSqlIds;

    private Double activityRatio;

    private Double avgActiveSession;
}
