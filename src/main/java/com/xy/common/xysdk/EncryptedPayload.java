/*
 * Gson fills this object from the response; DownloadTask2 passes data and key together to
 * AESdecrypt.
 */
package com.xy.common.xysdk;

import com.google.gson.annotations.SerializedName;

/**
 * 加密应答的 result：{"o": 密文, "t": 密钥}，用 StringUtils.AESdecrypt(data, key) 解密。
 */
public class EncryptedPayload {
    @SerializedName("o")
    public String data;
    @SerializedName("t")
    public String key;
}
