/*
 * Holds the report's activity-over-time section: a list of time slices, each carrying its own top
 * wait events.
 */
package com.veldevel.ocp.perf.ash.model;

import java.util.List;

import lombok.Data;

@Data
public class ActivityOverTime {

    private List<TopWaitEventSlice> sliceList;
}
