/*
 * Reads a run's Argument by ContextKey, using the key's lower-case name, so entries must be stored
 * under that form.
 */
package com.veldevel.ocp.core.task.common;

import java.util.List;

import lombok.AllArgsConstructor;

/**
 * Carries a run's argument through its subtasks.
 */
@AllArgsConstructor
public class Context {

    private final Argument argument;

    public String get(ContextKey key) {
        return argument.get(key.getValue());
    }

    public List<String> getList(ContextKey key) {
        return argument.getList(key.getValue());
    }
}
