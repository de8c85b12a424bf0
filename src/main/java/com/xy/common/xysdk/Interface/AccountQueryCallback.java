/*
 * Two-way result of an asynchronous query: text on success, code and message on failure.
 */
package com.xy.common.xysdk.Interface;

/**
 * 异步查询的结果：成功时是结果文本（如账号列表的 JSON 数组），失败时是错误码与说明。
 */
public interface AccountQueryCallback {
    void onSuccess(String data);

    void onFailure(int code, String msg);
}
