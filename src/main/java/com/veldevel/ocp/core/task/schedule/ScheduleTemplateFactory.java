package com.veldevel.ocp.core.task.schedule;

import com.veldevel.ocp.core.task.common.Argument;
import com.veldevel.ocp.core.task.runtime.Template;

/**
 * Instantiated by reflection in ScheduleRunner, so implementations need a no-argument constructor.
 */
public interface ScheduleTemplateFactory {

    Template getTemplate();

    Argument getArgument();

    /**
     * True when one instance of the factory serves every run.
     */
    boolean isSingleton();
}
