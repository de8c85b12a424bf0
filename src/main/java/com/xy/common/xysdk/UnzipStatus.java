/*
 * Status constants plus a shared static holding the last unzip's result.
 */
package com.xy.common.xysdk;

/**
 * 解压状态
 */
public class UnzipStatus {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;
    /** 最近一次解压的状态 */
    public static int value = SUCCESS;
}
