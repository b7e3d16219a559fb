/*
 * Turns the per-event wait sums of a report window into the top wait events, joined with names and
 * classes from the wait-event catalogue.
 */
package com.veldevel.ocp.perf.ash.internal;

import com.veldevel.ocp.perf.ash.access.ObHistActiveSessionStatAccess;
import com.veldevel.ocp.perf.ash.access.ObWaitEventAccess;
import com.veldevel.ocp.perf.ash.entity.monitordb.ObHistActiveSessionStatEntity;
import com.veldevel.ocp.perf.ash.entity.monitordb.ObWaitEventEntity;
import com.veldevel.ocp.perf.ash.model.GenerateAshReportContext;
import com.veldevel.ocp.perf.ash.model.TopWaitEvent;
import com.veldevel.ocp.perf.ash.model.WaitEvent;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ObHistActiveSessionStatService {

    @Autowired
    private ObHistActiveSessionStatAccess sessionStatAccess;

    @Autowired
    private ObWaitEventAccess waitEventAccess;

    /**
     * The topN events by time waited, with their percent of all time waited and of the SQL elapsed time.
     */
    public TopWaitEvent getWaitEvent(GenerateAshReportContext context, Long sqlElapsedTime, long topN) {
        // Rows come sorted by time waited, largest first, so limit(topN) keeps the largest, while
        // the total still sums every event.
        List<ObHistActiveSessionStatEntity> events = sessionStatAccess.listWaitTimesUsByEvent(context.obClusterId,
                context.clusterName, context.obTenantId, context.beginTimeUs, context.endTimeUs);
        long totalWaited = events.stream().mapToLong(ObHistActiveSessionStatEntity::getDeltaTimeWaitedUs).sum();
        List<ObHistActiveSessionStatEntity> top = events.stream().limit(topN).collect(Collectors.toList());
        Map<Long, ObWaitEventEntity> names = waitEventAccess.findByEventIdIn(top.stream()
                        .map(ObHistActiveSessionStatEntity::getEventId).collect(Collectors.toList())).stream()
                .collect(Collectors.toMap(ObWaitEventEntity::getEventId, Function.identity()));
        long windowUs = context.endTimeUs - context.beginTimeUs;

        TopWaitEvent topWaitEvent = new TopWaitEvent();
        // Events missing from the catalogue are dropped, so fewer than topN may come back. Both
        // percentages are guarded against a zero divisor. Example: an event that waited 2,000,000
        // us out of 8,000,000 us in total, in a 10,000,000 us window, gets eventPercent 25 and
        // avgActiveSession 0.2.
        topWaitEvent.setTopEvents(top.stream().filter(event -> names.containsKey(event.getEventId()))
                .map(event -> WaitEvent.builder()
                        .eventName(names.get(event.getEventId()).getEventName())
                        .eventClassName(names.get(event.getEventId()).getEventClass())
                        .eventPercent(totalWaited == 0 ? 0 : (double) event.getDeltaTimeWaitedUs() * 100 / totalWaited)
                        .waitActivity(sqlElapsedTime == 0 ? 0 : (double) event.getDeltaTimeWaitedUs() * 100 / sqlElapsedTime)
                        .avgActiveSession((double) event.getDeltaTimeWaitedUs() / windowUs)
                        .build())
                .collect(Collectors.toList()));
        return topWaitEvent;
    }
}
