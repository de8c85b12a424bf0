/*
 * Integer progression that stores start and step as given and sets last by
 * getProgressionLastElement rather than taking the requested end; Companion.fromClosedRange is its
 * factory.
 */
package com.xy.common.xysdk;

/**
 * 从 first 起按 step 步进到 last 的整数数列。
 */
public class IntProgression {
    public static final Factory Companion = new Factory();

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        this.first = start;
        // The stored last can differ from endInclusive; step is not checked here, so a step of
        // zero reaches the helper as is.
        this.last = ProgressionUtilKt.getProgressionLastElement(start, endInclusive, step);
        this.step = step;
    }

    public static final class Factory {
        public IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }
    }
}
