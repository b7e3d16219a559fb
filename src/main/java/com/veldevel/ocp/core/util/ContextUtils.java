/*
 * Typed reads of list values from a Context. The Long form parses each string with Long.valueOf,
 * so a missing list or a string that is not a number throws.
 */
package com.veldevel.ocp.core.util;

import com.veldevel.ocp.core.task.common.Context;
import com.veldevel.ocp.core.task.common.ContextKey;

import java.util.List;
import java.util.stream.Collectors;

public final class ContextUtils {

    private ContextUtils() {}

    public static List<String> getContextList(Context c, ContextKey key) {
        return c.getList(key);
    }

    public static List<Long> getContextLongList(Context c, ContextKey key) {
        return getContextList(c, key).stream().map(Long::valueOf).collect(Collectors.toList());
    }
}
