/*
 * Order data decoded by Gson from the game's JSON. Keys absent from the JSON leave their fields
 * null, and every value, price included, stays a string.
 */
package com.xy.common.xysdk;

import com.google.gson.Gson;

/**
 * 游戏传给 MainActivity.pay 的订单（JSON，键名即字段名）。
 */
public class PayInfo {
    public String productId;
    public String productName;
    public String price;
    public String currency;
    public String serverId;
    public String serverName;
    public String notifyUrl;
    public String extra1;
    public String extra2;
    public String extra3;

    /**
     * Creates a new Gson on each call; malformed JSON makes Gson throw JsonSyntaxException.
     */
    public static PayInfo parse(String json) {
        return new Gson().fromJson(json, PayInfo.class);
    }
}
