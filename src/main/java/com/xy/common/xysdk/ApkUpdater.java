package com.xy.common.xysdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.xy.common.xysdk.util.LogUtils;
import com.xy.common.xysdk.util.SpUtil;
import com.xy.common.xysdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/*
热更新ApK
 */
public class ApkUpdater {
    /**
     * Used for system services, preferences, registering and unregistering the receiver, and
     * starting the installer activity.
     */
    public Context context;
    public String apkUrl;
    public String title;
    public String description;
    /**
     * Expected digest, compared with String.equals against computeMd5's lowercase hex, so an
     * uppercase value never matches.
     */
    public String md5;
    public DownloadManager downloadManager;
    public DownloadCompleteReceiver downloadReceiver;

    public ApkUpdater(Context context, String url, String title, String description, String md5) {
        this.context = context;
        this.apkUrl = url;
        this.title = title;
        this.description = description;
        this.md5 = md5;

        // The receiver reads this name back and skips installing when it is empty; it is reset to
        // empty once an install has been started.
        SpUtil.put(context, "apkDownloadName", "xyToken.apk");
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadReceiver = new DownloadCompleteReceiver();
        // Stays registered until a tracked download completes successfully; only the receiver
        // unregisters it.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void startDownload() {
        // DownloadManager takes only http(s) addresses; without one (no address was handed in)
        // there is nothing to download.
        if (!URLUtil.isNetworkUrl(apkUrl)) {
            StringUtils.toastActivity(context, "下载地址有误");
            return;
        }
        // A stored id other than -1 marks a download enqueued by an earlier call that has not yet
        // been handled by the receiver.
        long downloadId = PrefsHelper.getLong(context, "apkDownloadId");
        //check is there any unfinished download task
        if (downloadId != -1) {
            //remove unfinished download task
            downloadManager.remove(downloadId);
            PrefsHelper.remove(context, "apkDownloadId");
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        request.setTitle(title);
        request.setDescription(description);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                | DownloadManager.Request.NETWORK_WIFI);
        // The notification shows progress and stays visible after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(false);
        // An existing folder is deleted with its contents, so a stale xyToken.apk cannot be
        // digested in place of the new file; otherwise the folder is created.
        File file = context.getExternalFilesDir("apkDownloads");
        if (file.exists() && file.isDirectory()) {
            deleteRecursively(file);
        } else {
            file.mkdirs();
        }
        request.setDestinationInExternalFilesDir(context, "apkDownloads", "xyToken.apk");
        // The MIME type comes from the URL's extension; for example, a URL ending in ".apk" gives
        // "apk", which MimeTypeMap maps to the package-archive type.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(apkUrl);
        request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension));
        // enqueue returns the download id; saving it lets the receiver ignore completion
        // broadcasts for other downloads.
        PrefsHelper.putLong(context, "apkDownloadId", downloadManager.enqueue(request));
    }

    //Delete the directory and children file
    public void deleteRecursively(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to 0 when the broadcast carries no id.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            long pendingId = PrefsHelper.getLong(ApkUpdater.this.context, "apkDownloadId");
            if (downloadId == pendingId) {
                // A failed download, or one with no row (queryStatus returns -1), leaves the
                // stored id and the receiver in place.
                if (queryStatus(downloadManager, downloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    // Rebuilds the same path that startDownload set as the destination: <external
                    // files dir>/apkDownloads/xyToken.apk.
                    StringBuffer buffer = new StringBuffer(ApkUpdater.this.context.getExternalFilesDir(null).getAbsolutePath());
                    buffer.append(File.separator).append("apkDownloads").append(File.separator).append("xyToken.apk");
                    String apkPath = buffer.toString();
                    // Tracking ends here, before the name and digest checks, so a mismatch also
                    // stops further broadcasts from being handled.
                    PrefsHelper.remove(ApkUpdater.this.context, "apkDownloadId");
                    ApkUpdater.this.context.unregisterReceiver(downloadReceiver);
                    String apkName = (String) SpUtil.get(context, "apkDownloadName", "");
                    if (StringUtils.isEmpty(apkName)) {
                        return;
                    }
                    LogUtils.log("old:" + computeMd5(new File(apkPath)) + "||new :" + md5);
                    // A null expected digest, or a file computeMd5 could not read (null), goes to
                    // the else branch.
                    if (md5 != null && md5.equals(computeMd5(new File(apkPath)))) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //Android Nougat ( 7.0 ) and later
                            installApk(ApkUpdater.this.context, apkName);
                        } else {
                            StringBuffer sb = new StringBuffer(ApkUpdater.this.context.getExternalFilesDir(null).getAbsolutePath());
                            sb.append(File.separator).append("apkDownloads").append(File.separator).append(apkName);
                            apkPath = sb.toString();

                            installApkFromPath(ApkUpdater.this.context, apkPath);
                        }
                        SpUtil.put(context, "apkDownloadName", "");
                    } else {
                        StringUtils.toastActivity(ApkUpdater.this.context, "下载文件有误，已删除");
                    }
                }
            }
        }
    }

    /**
     * Returns the COLUMN_STATUS value of the first matching row, or -1 when the query gives no
     * cursor or no row; the cursor is closed in finally on every path.
     */
    public static int queryStatus(DownloadManager downloadManager, long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } else {
                return -1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Memory-maps the whole file read-only and digests it. BigInteger with signum 1 keeps the
     * value positive, and %032x zero-pads, so a digest starting with byte 0x0a still gives 32
     * characters beginning "0a". Any exception, including a missing file, returns null.
     */
    public static String computeMd5(File file) {
        FileInputStream fis = null;
        MappedByteBuffer byteBuffer = null;
        try {
            fis = new FileInputStream(file);
            byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            BigInteger bi = new BigInteger(1, md5.digest());
            return String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * The authority packageName + ".fileprovider" must match a FileProvider declared by the app.
     * The read grant lets the installer open the content URI, and NEW_TASK is needed when context
     * is not an Activity. Always returns true.
     */
    public boolean installApk(Context context, String apkDownloadName) {
        File file = new File(context.getExternalFilesDir("apkDownloads"), apkDownloadName);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri fileURI = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(fileURI, "application/vnd.android.package-archive");
        context.startActivity(intent);
        return true;
    }

    /**
     * Returns false without starting anything when the path is missing, empty or not a regular
     * file.
     */
    public boolean installApkFromPath(Context context, String apkDownloadPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File apk = new File(apkDownloadPath);
        if (apk.length() <= 0 || !apk.exists() || !apk.isFile()) {
            return false;
        }
        intent.setDataAndType(Uri.parse("file://" + apkDownloadPath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
