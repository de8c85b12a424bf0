/*
 * Describes int[] arrays to the ArrayPool contract: allocation, length, a pool name and a
 * per-element byte size.
 */
package com.xy.common.xysdk;

public final class IntArrayPool implements ArrayPool<int[]> {

    @Override
    public int getLength(int[] array) {
        return array.length;
    }

    @Override
    public String getName() {
        return "IntegerArrayPool";
    }

    @Override
    public int getElementSize() {
        // 32 bits over 8 bits per byte gives 4 bytes per element.
        return Integer.SIZE / Byte.SIZE;
    }

    @Override
    public int[] newArray(int length) {
        return new int[length];
    }
}
