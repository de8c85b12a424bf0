// Part of the stand-in platform server: the gift centre (claimable gifts, claiming one for a code, the
// claimed gifts with their codes, kept on the account), the notices and login gifts shown at the
// trigger points, and the images they show (gift icon, QR code), all from the files in data/.
package com.xy.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

final class GiftApi {
    private final Accounts accounts;

    GiftApi(StubServer server) {
        accounts = server.accounts;
        server.route("/sdkv3/cdk/getGiftList", this::giftList);
        server.route("/sdkv3/cdk/giftReceiveList", this::receiveList);
        server.route("/sdkv3/cdk/receiveGift", this::receive);
        server.route("/sdkv3/notice/getNotice", this::notices);
        server.route("/sdkv3/cdk/icon.png", p -> StubServer.bytes("gift_icon.png"));
        server.route("/mgsdk/sdkconfig/getsimulator", p -> StubServer.bytes("qr.png"));
    }

    private static JsonArray gifts() throws IOException {
        return JsonParser.parseString(StubServer.data("gifts.json")).getAsJsonArray();
    }

    /** {"giftList":[...]}; no list when there is none */
    private static String list(String msg, JsonArray gifts) throws Exception {
        JsonObject answer = new JsonObject();
        if (gifts.size() > 0) {
            answer.add("giftList", gifts);
        }
        return StubServer.ok(msg, answer.toString());
    }

    /** The gifts the user has not claimed yet. */
    private Object giftList(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已过期，请重新登录");
        }
        JsonArray open = new JsonArray();
        for (JsonElement gift : gifts()) {
            if (!a.gifts.containsKey(gift.getAsJsonObject().get("giftId").getAsString())) {
                open.add(gift);
            }
        }
        return list("暂无可领取的礼包", open);
    }

    /** The gifts the user has claimed, each with its code. */
    private Object receiveList(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已过期，请重新登录");
        }
        JsonArray claimed = new JsonArray();
        for (JsonElement gift : gifts()) {
            String code = a.gifts.get(gift.getAsJsonObject().get("giftId").getAsString());
            if (code != null) {
                JsonObject row = gift.getAsJsonObject().deepCopy();
                row.addProperty("giftCode", code);
                claimed.add(row);
            }
        }
        return list("ok", claimed);
    }

    /** Claims a gift once: a phone-only gift needs a bound phone. status 0 = claimed. */
    private Object receive(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已过期，请重新登录");
        }
        String id = p.get("giftId");
        JsonObject gift = null;
        for (JsonElement g : gifts()) {
            if (g.getAsJsonObject().get("giftId").getAsString().equals(id)) {
                gift = g.getAsJsonObject();
            }
        }
        if (gift == null) {
            return StubServer.error("礼包不存在");
        }
        if (a.gifts.containsKey(id)) {
            return status(1, "您已领取过该礼包");
        }
        if (gift.get("isMobileCdk").getAsInt() == 1 && a.bindPhone.isEmpty()) {
            return status(1, "绑定手机后才能领取本礼包哦~");
        }
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        a.gifts.put(id, code);
        return status(0, "领取成功，礼包码：" + code);
    }

    private static String status(int status, String msg) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return StubServer.ok(msg, answer.toString());
    }

    /** The notices and login gifts of a trigger point ("0" start, "1" pay, "2" login, "3" float ball). */
    private Object notices(Map<String, String> p) throws Exception {
        JsonElement list = JsonParser.parseString(StubServer.data("notices.json")).getAsJsonObject().get(p.get("trigger"));
        return StubServer.ok("ok", list == null ? "[]" : list.toString());
    }
}
