/*
 * Computes the last value a stepped integer progression actually reaches, using modular arithmetic
 * instead of iterating.
 */
package com.xy.common.xysdk;

public final class ProgressionUtilKt {

    // Last element reached when stepping from start towards end by step.
    public static final int getProgressionLastElement(int start, int end, int step) {
        int result = end;
        if (step > 0) {
            if (start < end) {
                // For start 1, end 10, step 4: differenceModulo(10, 1, 4) = (2 - 1) mod 4 = 1, so
                // the result is 9 (1, 5, 9).
                result = end - differenceModulo(end, start, step);
            }
        } else {
            if (step >= 0) {
                // A step of zero throws.
                throw new IllegalArgumentException("Step is zero.");
            }

            if (start > end) {
                result = end + differenceModulo(start, end, -step);
            }
        }

        return result;
    }

    public static final int differenceModulo(int a, int b, int c) {
        return mod(mod(a, c) - mod(b, c), c);
    }

    public static final int mod(int a, int b) {
        int rem = a % b;
        // Moves a negative remainder into [0, b); for example, mod(-3, 4) gives -3 + 4 = 1.
        return rem >= 0 ? rem : rem + b;
    }
}
