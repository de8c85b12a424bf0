/*
 * Guard helpers that throw on null: a parameter gets a NullPointerException naming the parameter,
 * and an expression gets an IllegalStateException naming the expression.
 */
package com.xy.common.xysdk;

/**
 * 空值检查
 */
public class NullChecks {
    public static void checkParameterNotNull(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + paramName);
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new IllegalStateException(expression + " must not be null");
        }
    }
}
