/*
 * Collects a name and subtasks, kept in the order andThen was called, and hands them to a new
 * Template; without a name call the name is null.
 */
package com.veldevel.ocp.core.task.runtime;

import java.util.ArrayList;
import java.util.List;

public class TemplateBuilder {

    private String name;

    private final List<Subtask> subtasks = new ArrayList<>();

    public TemplateBuilder name(String name) {
        this.name = name;
        return this;
    }

    public TemplateBuilder andThen(Subtask subtask) {
        subtasks.add(subtask);
        return this;
    }

    public Template build() {
        return new Template(name, subtasks);
    }
}
