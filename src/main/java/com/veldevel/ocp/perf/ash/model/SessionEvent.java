/*
 * Describes one session in the top-session section: its id, its share of activity, and its leading
 * events as Top3Event entries, each with a name and a percent.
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
public class SessionEvent {

    private Long sessionId;

    private Double eventActivity;

    private List<Top3Event> top3Events;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Top3Event {

        private String eventName;

        private Double eventPercent;
    }
}
