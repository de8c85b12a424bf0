// Part of the stand-in platform server: the forced-update check, its tips page data and the package
// file, the loader's version config (sent in the AES scheme, not wrapped in the envelope) and the
// hot-update archives it lists, all from the files in data/update.
package com.xy.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public final class UpdateApi {
    /** The data file served as the version config; null = none (the download fails). */
    public String config = "update/config.json";
    /** The newest package's versionCode; a device that sends a lower one must update. */
    public int versionCode;
    private final String downloadUrl;

    UpdateApi(StubServer server) throws IOException {
        JsonObject forced = JsonParser.parseString(StubServer.data("update/forcedupdate.json")).getAsJsonObject();
        versionCode = forced.get("version_code").getAsInt();
        downloadUrl = forced.get("download_url").getAsString();
        server.route("/sdkv3/forcedupdate/checkUpdate", this::checkUpdate);
        server.route("/sdkv3/forcedupdate/getUpdateTips", p -> StubServer.ok("ok", StubServer.data("update/tips.json")));
        server.route("/download/game_update.apk", p -> StubServer.bytes("update/game_update.apk"));
        server.route("/config/android_encrypt.json", this::versionConfig);
        for (String name : new String[]{"hotLib.zip", "hotapk/hotapk.zip", "hotdex.zip", "SpecialRes.zip", "assets.zip"}) {
            server.route("/res/" + name, p -> StubServer.bytes("update/res/" + name));
        }
    }

    private Object checkUpdate(Map<String, String> p) throws Exception {
        JsonObject answer = new JsonObject();
        boolean update = versionCode > Integer.parseInt(p.getOrDefault("version_code", "0"));
        answer.addProperty("is_update", update ? "1" : "0");
        if (update) {
            answer.addProperty("download_url", downloadUrl);
            answer.addProperty("file_md5", String.format("%032x",
                    new BigInteger(1, MessageDigest.getInstance("MD5").digest(StubServer.bytes("update/game_update.apk")))));
        }
        return StubServer.ok("ok", answer.toString());
    }

    private Object versionConfig(Map<String, String> p) throws Exception {
        if (config == null) {
            throw new IllegalStateException("no version config");
        }
        String t = String.valueOf(System.currentTimeMillis() / 1000);
        JsonObject body = new JsonObject();
        body.addProperty("o", StubServer.encrypt(StubServer.data(config), t));
        body.addProperty("t", t);
        return body.toString();
    }
}
