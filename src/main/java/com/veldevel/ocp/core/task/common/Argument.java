/*
 * Keeps two separate key spaces, one for single strings and one for string lists, so the same key
 * can hold both. A missing key reads as null, and a second put overwrites the earlier value.
 */
package com.veldevel.ocp.core.task.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * String values and string lists by key, handed to a template run.
 */
public class Argument {

    private final Map<String, String> values = new HashMap<>();

    private final Map<String, List<String>> lists = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putList(String key, List<String> value) {
        lists.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public List<String> getList(String key) {
        return lists.get(key);
    }
}
