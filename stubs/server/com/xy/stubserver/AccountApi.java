// Part of the stand-in platform server: the login centre's account calls (login with the token of an
// earlier login, the login report, the plug-in check) and sendMobileCode, which issues a 6-digit code to the
// phone (readable through StubServer.smsCode, the stand-in for the phone), on the shared Accounts store.
package com.xy.stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

final class AccountApi {
    private final Accounts accounts;

    AccountApi(StubServer server) {
        accounts = server.accounts;
        server.route("/sdkv3/account/sdkAutoLogin", this::sdkAutoLogin);
        server.route("/sdkv3/account/loginReport", this::loginReport);
        server.route("/sdkv3/sdkinit/checkPlugin", this::checkPlugin);
        server.route("/sdkv3/account/sendMobileCode", this::sendMobileCode);
    }

    /** The login result the SDK reads into XYUserInfo: status "0" done, "2" the real-name check is still due. */
    static String userInfo(Accounts.Account a) {
        JsonObject user = new JsonObject();
        user.addProperty("id", a.id);
        user.addProperty("token", a.token);
        user.addProperty("uname", a.account);
        user.addProperty("status", "1".equals(a.realName) ? "0" : "2");
        return user.toString();
    }

    private Object sdkAutoLogin(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        return a == null ? StubServer.error("登录已失效，请重新登录") : StubServer.ok("登录成功", userInfo(a));
    }

    private Object loginReport(Map<String, String> p) throws Exception {
        return accounts.session(p) == null ? StubServer.error("登录已失效，请重新登录") : StubServer.ok("ok", null);
    }

    private Object checkPlugin(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        JsonObject status = new JsonObject();
        status.addProperty("status", a.plugin);
        return StubServer.ok("1".equals(a.plugin) ? "检测到违规插件，请关闭后重新登录" : "ok", status.toString());
    }

    private Object sendMobileCode(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return StubServer.error("手机号格式错误");
        }
        accounts.issueCode(mobile);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("verifyId", p.get("verifyId"));
        return StubServer.ok("验证码已发送", answer.toString());
    }
}
