// Stand-in for the SDK's bridge to the GDT channel reader, which is not here: reads the channel the
// packer wrote into the apk's zip comment; "" when the apk carries none or can't be read.
package com.xy.common.xysdk.util;

import android.content.Context;

import java.util.zip.ZipFile;

public class GdtChannelUtils {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
