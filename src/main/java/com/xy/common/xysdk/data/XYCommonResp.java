/*
 * A generic envelope whose result type T is fixed by the TypeToken the caller gives Gson.
 * isSuccess compares the errNo string exactly, so "00" or a null errNo both count as failure.
 */
package com.xy.common.xysdk.data;

import com.google.gson.Gson;

/**
 * 服务器应答的外层：{"errNo":"0","msg":"...","result":...}，errNo 为 "0" 表示成功。
 */
public class XYCommonResp<T> {
    public String errNo;
    public String msg;
    public T result;

    public boolean isSuccess() {
        return "0".equals(errNo);
    }

    /** XYJsonCallback.onError 把 body().toString() 当 JSON 再解析一次，所以这里输出 JSON。 */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
