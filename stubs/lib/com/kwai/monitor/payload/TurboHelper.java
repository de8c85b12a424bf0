// Stand-in for Kuaishou's channel reader (TurboHelper): reads the channel the packer wrote into the
// apk's zip comment; "" when the apk carries none or can't be read.
package com.kwai.monitor.payload;

import android.content.Context;

import java.util.zip.ZipFile;

public class TurboHelper {

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (Exception e) {
            return "";
        }
    }
}
