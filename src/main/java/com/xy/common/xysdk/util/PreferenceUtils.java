/*
 * Typed wrappers over the shared SDK preference file for the user-agreement choice and version,
 * the permission-page choice and its time, a JSON account list kept for older installs, and device
 * identifiers. Each getter passes a default whose type decides the cast applied to the result, so
 * a key must always be written with that same type: int for userAgreem, String for the others read
 * here. getIMEI caches the first non-empty IMEI it gets, so later calls return it without asking
 * the system again; getMacAddr reads the network interfaces on every call and stores nothing.
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.data.XYAccount;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 用户协议、权限说明的选择，旧版账号列表和设备标识的保存
 */
public class PreferenceUtils {
    public static final String KEY_ACCOUNT_LIST = "accountList";
    public static final String KEY_USER_AGREEM = "userAgreem";
    public static final String KEY_AGREEMENT_VERSION = "agreementVersion";
    public static final String KEY_XY_PERMISSION = "xyPermission";
    public static final String KEY_PERMISSIONS_WRITE_TIME = "permissionsWriteTime";
    public static final String KEY_IMEI = "imei";

    /** 旧版保存的账号列表，没有时为空列表 */
    public static ArrayList<XYAccount> getAccountList(Context context) {
        // The empty default means nothing saved, and Gson is skipped in that case.
        String json = (String) SharedPreferencesUtil.getParam(context, KEY_ACCOUNT_LIST, "");
        ArrayList<XYAccount> list = null;
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // XYAccount objects rather than maps. Gson returns null for the JSON text "null",
            // which setAccountList writes for a null list; the next line turns that into an empty
            // list.
            list = new Gson().fromJson(json, new TypeToken<ArrayList<XYAccount>>() {
            }.getType());
        }
        return list == null ? new ArrayList<XYAccount>() : list;
    }

    public static void setAccountList(Context context, ArrayList<XYAccount> list) {
        SharedPreferencesUtil.setParam(context, KEY_ACCOUNT_LIST, new Gson().toJson(list));
    }

    /** 1 已同意用户协议，0 未同意 */
    public static int getUserAgreem(Context context) {
        // Holds the int 1 or 0 written by setUserAgreem; agreementGate in StringUtils treats any
        // non-zero value as agreed.
        return (Integer) SharedPreferencesUtil.getParam(context, KEY_USER_AGREEM, 0);
    }

    public static void setUserAgreem(Context context, boolean agreed) {
        SharedPreferencesUtil.setParam(context, KEY_USER_AGREEM, agreed ? 1 : 0);
    }

    /** 已同意的协议版本，没有时为空串 */
    public static String getAgreementVersion(Context context) {
        return (String) SharedPreferencesUtil.getParam(context, KEY_AGREEMENT_VERSION, "");
    }

    public static void setAgreementVersion(Context context, String version) {
        SharedPreferencesUtil.setParam(context, KEY_AGREEMENT_VERSION, version);
    }

    /** 权限说明页上的选择 */
    public static void setXYPermission(Context context, boolean agreed) {
        // Saved as a Boolean, unlike the int used for the user agreement.
        SharedPreferencesUtil.setParam(context, KEY_XY_PERMISSION, agreed);
    }

    /** 记下这次权限选择的时间 */
    public static void setPermissionsWriteTime(Context context) {
        SharedPreferencesUtil.setParam(context, KEY_PERMISSIONS_WRITE_TIME, System.currentTimeMillis());
    }

    /** 设备 IMEI：有电话权限且系统给出时取得并保存，否则为空串 */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getIMEI(Context context) {
        // A cached non-empty IMEI is returned at once, skipping both the permission check and the
        // telephony call.
        String imei = (String) SharedPreferencesUtil.getParam(context, KEY_IMEI, "");
        // The system is asked only when nothing is cached and READ_PHONE_STATE is granted;
        // otherwise the empty cached value is returned.
        if (TextUtils.isEmpty(imei) && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId may throw or return null; either way nothing is cached, so the next
                // call tries again.
                imei = tm.getDeviceId();
            } catch (Exception e) {
                // Android 10 起普通应用取不到
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(imei)) {
                SharedPreferencesUtil.setParam(context, KEY_IMEI, imei);
            }
        }
        // Turns a null from getDeviceId into the empty string, so callers never get null.
        return imei == null ? "" : imei;
    }

    /** wlan0 的 MAC 地址，取不到时为系统的默认值 02:00:00:00:00:00 */
    public static String getMacAddr(Context context) {
        try {
            // Only the interface named wlan0, case ignored, is read. The first match ends the
            // search, by returning its address or by the break below when it has none; a null
            // interface list makes Collections.list throw, which is caught.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Each byte becomes two upper-case hex digits, and %02X prints a negative byte
                    // in unsigned form, so byte -1 gives "FF". Six bytes give a string like
                    // "0A:1B:2C:3D:4E:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned when there is no wlan0, it has no hardware address, or enumeration throws.
        return "02:00:00:00:00:00";
    }
}
