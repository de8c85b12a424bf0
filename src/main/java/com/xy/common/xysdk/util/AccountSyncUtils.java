/*
 * Keeps a device-wide JSON array of accounts in a file under external storage and merges the local
 * AccountStore into it. sync is the core: it reads the file, and with write permission adds or
 * refreshes each local account, then rewrites the whole file. queryAccounts runs sync and hands
 * the resulting array, or the exception message, to the callback on the UI thread.
 * handlePermissionResult runs the same merge right after write permission is granted, and
 * removeAccount filters one account out. read and write both go through file().
 */
package com.xy.common.xysdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.xy.common.xysdk.AccountInfo;
import com.xy.common.xysdk.Interface.AccountQueryCallback;
import com.xy.common.xysdk.widget.AccountStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本机共享的账号记录：外部存储上的 xysdk/accounts.json，同一设备上的各游戏共用，
 * 卸载重装后也还在。每项为 {account, loginTime, token, uid, type}。
 * 有存储权限时查询会先把本地 AccountStore 的账号并入（登录时间新的为准），
 * 没有权限或读写失败时回调失败，调用方只用本地账号。
 */
public class AccountSyncUtils {
    /**
     * Resolved against the external storage root, so every app using this path reads and writes
     * the same file.
     */
    public static final String SHARED_FILE = "xysdk/accounts.json";

    /** 在主线程回调共享记录中全部账号的 JSON 数组 */
    public static void queryAccounts(Activity activity, final AccountQueryCallback callback) {
        // sync runs on the calling thread; only the callback is posted to the UI thread.
        String result = null;
        String error = null;
        try {
            result = sync(activity).toString();
        } catch (Exception e) {
            // String.valueOf keeps msg non-null when the exception has no message, passing the
            // text "null".
            error = String.valueOf(e.getMessage());
        }
        final String json = result;
        final String msg = error;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(-1, msg);
                }
            }
        });
    }

    /** 从共享记录中删除该账号 */
    public static void removeAccount(Context context, String account) {
        // Without write permission, removal is skipped without any report.
        if (!granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        try {
            JSONArray shared = read();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < shared.length(); i++) {
                JSONObject item = shared.getJSONObject(i);
                // Items with no account field compare as the empty string, so they are kept unless
                // the account argument is itself empty.
                if (!account.equals(item.optString("account"))) {
                    kept.put(item);
                }
            }
            write(kept);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 存储权限刚被授予时，把本地账号写入共享记录 */
    public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Only a granted write-storage entry triggers the merge; a grant of read permission alone
        // does nothing here.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                try {
                    sync(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    private static JSONArray sync(Context context) throws IOException, JSONException {
        // Either permission is enough to read the file; with neither, the IOException makes
        // queryAccounts report failure.
        if (!granted(context, Manifest.permission.READ_EXTERNAL_STORAGE) && !granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            throw new IOException("no storage permission");
        }
        JSONArray shared = read();
        // With read-only access the file is returned as it is, without merging local accounts.
        if (!granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return shared;
        }
        for (AccountInfo local : new AccountStore(context).getAccounts()) {
            JSONObject item = null;
            // If the file holds the same account more than once, the last matching item is the one
            // updated.
            for (int i = 0; i < shared.length(); i++) {
                if (local.getAccount().equals(shared.getJSONObject(i).optString("account"))) {
                    item = shared.getJSONObject(i);
                }
            }
            if (item == null) {
                item = new JSONObject().put("account", local.getAccount());
                shared.put(item);
            } else if (item.optLong("loginTime") >= local.getLoginTime()) {
                continue;
            }
            item.put("loginTime", local.getLoginTime());
            item.put("token", local.getToken());
            item.put("uid", local.getUid());
            item.put("type", local.getType());
        }
        // The file is rewritten even when nothing changed, which also creates it on the first
        // sync.
        write(shared);
        return shared;
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static File file() {
        return new File(Environment.getExternalStorageDirectory(), SHARED_FILE);
    }

    private static JSONArray read() throws IOException, JSONException {
        File file = file();
        // A missing file reads as an empty array, so the first sync starts from the local accounts
        // alone.
        if (!file.exists()) {
            return new JSONArray();
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONArray(bytes.toString("UTF-8"));
    }

    private static void write(JSONArray accounts) throws IOException {
        File file = file();
        // Creates the xysdk folder before the first write.
        file.getParentFile().mkdirs();
        // FileOutputStream truncates the file, so each write replaces the whole array.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(accounts.toString().getBytes("UTF-8"));
        }
    }
}
