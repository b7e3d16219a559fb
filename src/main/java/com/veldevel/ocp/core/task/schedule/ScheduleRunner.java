/*
 * On each fixed-delay tick, takes every configured class name and obtains a
 * ScheduleTemplateFactory for it, either cached or created by reflection through its no-argument
 * constructor. It then runs the factory's template with the factory's argument in the scheduler
 * thread. Factories that report isSingleton are cached by class name and reused on later ticks;
 * the others are built anew on each tick.
 */
package com.veldevel.ocp.core.task.schedule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Runs each schedule named in ocp.task.schedules (class names) on a fixed delay.
 */
@Slf4j
@Component
public class ScheduleRunner {

    @Value("${ocp.task.schedules}")
    private List<String> scheduleClassNames;

    private final Map<String, ScheduleTemplateFactory> singletons = new ConcurrentHashMap<>();

    @Scheduled(fixedDelayString = "${ocp.task.schedule-delay-ms}")
    public void runSchedules() {
        for (String className : scheduleClassNames) {
            try {
                ScheduleTemplateFactory factory = singletons.get(className);
                if (factory == null) {
                    factory = (ScheduleTemplateFactory) Class.forName(className).getDeclaredConstructor().newInstance();
                    if (factory.isSingleton()) {
                        singletons.put(className, factory);
                    }
                }
                factory.getTemplate().run(factory.getArgument());
            } catch (Exception e) {
                // A failing schedule is logged and skipped, so the rest of the list still runs on
                // this tick.
                log.warn("Schedule {} failed", className, e);
            }
        }
    }
}
