/*
 * Static range helpers: a descending progression built with step -1, and clamping a value to a
 * lower or upper bound.
 */
package com.xy.common.xysdk;

import org.jetbrains.annotations.NotNull;

public class RangeUtils extends RangeBase{
    @NotNull
    public static final IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    /**
     * coerceAtLeast(3, 5) returns 5, and coerceAtMost(7, 5) returns 5.
     */
    public static final int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static final int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }
}
