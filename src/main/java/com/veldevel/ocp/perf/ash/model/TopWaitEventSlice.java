/*
 * One slice of activity over time: its start in microseconds, its duration, its average active
 * sessions and the wait events that led it.
 */
package com.veldevel.ocp.perf.ash.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TopWaitEventSlice {

    private Long startTimeUs;

    private Long durationTime;

    private Double avgActiveSessions;

    private List<WaitEvent> topWaitEvents;
}
