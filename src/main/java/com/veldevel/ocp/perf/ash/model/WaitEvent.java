/*
 * One wait event with its class, its percent of all waiting, its wait activity and its average
 * active sessions.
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
public class WaitEvent {

    private String eventName;

    private String eventClassName;

    private Double eventPercent;

    private Double waitActivity;

    private Double avgActiveSession;
}
