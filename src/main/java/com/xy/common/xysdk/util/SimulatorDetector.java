/*
 * Scores Build properties against emulator markers and compares the count with a threshold the
 * caller gives. Six independent checks each add at most one hit. Matching lower-cases the property
 * and tests it by prefix or by substring, and a null property never matches.
 */
package com.xy.common.xysdk.util;

import android.content.Context;
import android.os.Build;

/**
 * 按 Build 信息判断是否运行在模拟器上
 */
public class SimulatorDetector {
    private static final SimulatorDetector instance = new SimulatorDetector();

    public static SimulatorDetector getInstance() {
        return instance;
    }

    /** 命中的模拟器特征数大于 threshold 时为模拟器 */
    public boolean isSimulator(Context context, int threshold) {
        int hits = 0;
        if (startsWith(Build.FINGERPRINT, "generic", "unknown") || contains(Build.FINGERPRINT, "emulator", "vbox")) {
            hits++;
        }
        if (contains(Build.MODEL, "google_sdk", "emulator", "android sdk built for")) {
            hits++;
        }
        if (contains(Build.MANUFACTURER, "genymotion")) {
            hits++;
        }
        // Counts only when brand and device both start with the marker; either one alone adds
        // nothing.
        if (startsWith(Build.BRAND, "generic") && startsWith(Build.DEVICE, "generic")) {
            hits++;
        }
        if (contains(Build.PRODUCT, "sdk", "emulator", "simulator", "vbox86p")) {
            hits++;
        }
        if (contains(Build.HARDWARE, "goldfish", "ranchu", "vbox86", "nox", "ttvm")) {
            hits++;
        }
        // The comparison is strict: threshold 2 needs three hits and threshold 0 needs one. With
        // six checks, any threshold of 6 or more always gives false.
        return hits > threshold;
    }

    private static boolean startsWith(String value, String... marks) {
        if (value == null) {
            return false;
        }
        for (String mark : marks) {
            // All markers are lower case, so lower-casing only the value makes the match
            // case-insensitive.
            if (value.toLowerCase().startsWith(mark)) {
                return true;
            }
        }
        return false;
    }

    private static boolean contains(String value, String... marks) {
        if (value == null) {
            return false;
        }
        for (String mark : marks) {
            if (value.toLowerCase().contains(mark)) {
                return true;
            }
        }
        return false;
    }
}
