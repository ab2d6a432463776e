/*
 * Static helpers over java.util.List; getLastItem reads the tail without a size check.
 */
package com.galtatro.commons;

import java.util.List;

public class ListUtil {

    /**
     * Returns the last element, or null for an empty list, so callers can test the top of a stack
     * without checking its size first.
     */
    public static <T> T getLastItem(List<T> list) {
        // A list whose last element is null gives the same null as an empty list.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
