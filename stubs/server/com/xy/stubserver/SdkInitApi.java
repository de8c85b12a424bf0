// Part of the stand-in platform server: the SDK start-up calls (settings, config, captcha pictures,
// black-app list, risk-service activation), answered from the files in data/, and the game's online-state report.
package com.xy.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

final class SdkInitApi {
    SdkInitApi(StubServer server) throws IOException {
        server.route("/sdkv3/sdkinit/sdkSettings", p -> StubServer.ok("ok", StubServer.data("settings.json")));
        server.route("/sdkv3/sdkinit/sdkConfig", p -> StubServer.ok("ok", StubServer.data("config.json")));
        server.route("/sdkv3/sdkinit/getQudaoPackageId", this::packageId);
        server.route("/sdkv3/sdkinit/getVerifyCodeImages", p -> StubServer.ok("ok", StubServer.data("pics.json")));
        server.route("/sdkv3/sdkinit/blackApp", p -> StubServer.ok("ok", StubServer.data("blackapp.json")));
        server.route("/sdkv3/sdkinit/shumeiActive", this::shumeiActive);
        // status "1" back in the foreground, "0" in the background or closed; the server's record of it is server.calls
        server.route("/sdkv3/account/gameOnline", p -> {
            Accounts.Account a = server.accounts.byToken(String.valueOf(p.get("token")));
            return a == null || !a.id.equals(p.get("uid")) ? StubServer.error("登录已失效") : StubServer.ok("ok", null);
        });
        // Each captcha picture is served at its URL's path from the data file of the same path.
        for (JsonElement pic : JsonParser.parseString(StubServer.data("pics.json")).getAsJsonObject().getAsJsonArray("pics")) {
            String path = URI.create(pic.getAsString()).getPath();
            server.route(path, p -> StubServer.bytes(path.substring(1)));
        }
    }

    /** The channel package id of the GDT app named in the config file. */
    private Object packageId(Map<String, String> p) throws Exception {
        JsonObject config = JsonParser.parseString(StubServer.data("config.json")).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("package_id", config.get("package_id").getAsString());
        return StubServer.ok("ok", answer.toString());
    }

    /** Activation of the risk service on a device. */
    private Object shumeiActive(Map<String, String> p) throws Exception {
        String device = p.get("device_id");
        if (device == null || device.isEmpty()) {
            return StubServer.error("缺少设备号");
        }
        return StubServer.ok("ok", null);
    }
}
