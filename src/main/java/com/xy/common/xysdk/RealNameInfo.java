/*
 * Decodes the real-name result through a custom Gson adapter. Reader parses the JSON into Fields,
 * where each value may arrive under either of two keys, then copies every value into both matching
 * members of RealNameInfo. Code that reads regType therefore sees the same value as code that
 * reads source, and likewise for each other pair.
 */
package com.xy.common.xysdk;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

/**
 * userVerified 解密后的实名结果。XYRealNameActivity 与 XYNewRealNameActivity 用不同的字段名
 * 读同一份结果，所以解析时两组字段都填上。
 */
@JsonAdapter(RealNameInfo.Reader.class)
public class RealNameInfo {
    /** 新的实名状态，"0" 已完成 */
    public String status;
    /** "reg"：本次是注册 */
    public String source;
    public String regType;
    /** 防沉迷登录类型 */
    public int loginType;
    public int antiAddictionLoginType;
    /** 未实名限制登录 */
    public int limitLogin;
    public int unsmzLimitLogin;
    /** 1：显示时长限制提示 */
    public int durationLimit;
    public int showLimitDialog;
    /** 1：显示时段限制提示 */
    public int periodLimit;
    public int showNoticeDialog;

    /** 应答中的字段 */
    static class Fields {
        String status;
        /**
         * The SerializedName alternate lets the value arrive under either key, so
         * {"regType":"reg"} fills source with "reg".
         */
        @SerializedName(value = "source", alternate = "regType")
        String source;
        @SerializedName(value = "loginType", alternate = "antiAddictionLoginType")
        int loginType;
        @SerializedName(value = "limitLogin", alternate = "unsmzLimitLogin")
        int limitLogin;
        @SerializedName(value = "durationLimit", alternate = "showLimitDialog")
        int durationLimit;
        @SerializedName(value = "periodLimit", alternate = "showNoticeDialog")
        int periodLimit;
    }

    static class Reader implements JsonDeserializer<RealNameInfo> {
        @Override
        public RealNameInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A fresh Gson parses Fields, which has no adapter, so this does not recurse into
            // Reader. Absent int keys stay 0 and absent strings stay null.
            Fields f = new Gson().fromJson(json, Fields.class);
            RealNameInfo info = new RealNameInfo();
            info.status = f.status;
            info.source = info.regType = f.source;
            info.loginType = info.antiAddictionLoginType = f.loginType;
            info.limitLogin = info.unsmzLimitLogin = f.limitLogin;
            info.durationLimit = info.showLimitDialog = f.durationLimit;
            info.periodLimit = info.showNoticeDialog = f.periodLimit;
            return info;
        }
    }
}
