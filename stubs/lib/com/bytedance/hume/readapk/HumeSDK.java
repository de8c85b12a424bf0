// Stand-in for ByteDance's channel reader (Hume): reads the channel the packer wrote into the apk's
// zip comment; null when the apk carries none.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

public class HumeSDK {

    public static String getChannel(Context context) throws Exception {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        }
    }
}
