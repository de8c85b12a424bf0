// Part of the stand-in platform server: the account screens' calls. Forgotten password (the account's
// recovery phone, its SMS code, the new password), identity checks (old password or SMS code) that allow
// one password edit or phone change, binding and changing the login phone (Account.phone) and the
// security phone (Account.bindPhone), the dynamic-password check, and the account-deletion page.
package com.xy.stubserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.Map;
import java.util.UUID;

final class ProfileApi {
    private final Accounts accounts;

    ProfileApi(StubServer server) {
        accounts = server.accounts;
        server.route("/sdkv3/profile/getUserMobile", this::userMobile);
        server.route("/sdkv3/profile/authCode", this::authCode);
        server.route("/sdkv3/profile/pwdSet", this::pwdSet);
        server.route("/sdkv3/profile/verifyPwd", this::verifyPwd);
        server.route("/sdkv3/profile/verifyCode", this::verifyCode);
        server.route("/sdkv3/profile/pwdEdit", this::pwdEdit);
        server.route("/sdkv3/profile/bindMobileV2", p -> bindMobile(p, false));
        server.route("/sdkv3/profile/changeMobilev2", p -> bindMobile(p, true));
        server.route("/sdkv3/account/security", this::security);
        server.route("/h5/cancelAccount", this::cancelPage);
        server.route("/h5/cancelAccount/confirm", this::cancel);
    }

    /** getUserStatus's phone and password fields. */
    static void addProfile(Accounts.Account a, JsonObject answer) {
        answer.addProperty("loginMobile", a.phone);
        answer.addProperty("bindPhone", a.bindPhone);
        answer.addProperty("pwdPhone", recoveryPhone(a));
        answer.addProperty("islogin", a.phone.isEmpty() ? "0" : "1");
        answer.addProperty("isetpass", a.password == null || a.password.isEmpty() ? "0" : "1");
    }

    /** The phone a forgotten password is recovered with: the security phone, else the login phone. */
    static String recoveryPhone(Accounts.Account a) {
        return a.bindPhone.isEmpty() ? a.phone : a.bindPhone;
    }

    /** The SDK sends passwords URL-encoded inside the encrypted query. */
    private static String password(Map<String, String> p) throws Exception {
        return URLDecoder.decode(p.getOrDefault("password", ""), "UTF-8");
    }

    /** Records a passed identity check; its id allows one change. */
    private static String passed(Accounts.Account a, String msg) throws Exception {
        a.verifyId = UUID.randomUUID().toString();
        return status(msg, a.verifyId, null);
    }

    private static String status(String msg, String verifyId, String islogin) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("verifyId", verifyId);
        answer.addProperty("islogin", islogin);
        return StubServer.ok(msg, answer.toString());
    }

    private Object userMobile(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.get(URLDecoder.decode(p.getOrDefault("account", ""), "UTF-8"));
        if (a == null) {
            return StubServer.error("账号不存在");
        }
        if (recoveryPhone(a).isEmpty()) {
            return StubServer.envelope("204", "该账号未绑定手机", null);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("mobile", recoveryPhone(a));
        return StubServer.ok("ok", answer.toString());
    }

    private Object authCode(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.get(p.get("account"));
        if (a == null || recoveryPhone(a).isEmpty() || !recoveryPhone(a).equals(p.get("mobile"))) {
            return StubServer.error("手机号与账号不符");
        }
        if (!accounts.useCode(recoveryPhone(a), p.get("code"))) {
            return StubServer.error("验证码错误");
        }
        return passed(a, "验证成功");
    }

    private Object pwdSet(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.get(p.get("account"));
        if (a == null || a.verifyId == null) {
            return StubServer.error("请先完成手机验证");
        }
        String password = password(p);
        if (password.isEmpty()) {
            return StubServer.error("请输入密码");
        }
        a.password = password;
        a.verifyId = null;
        return status("密码设置成功", null, null);
    }

    private Object verifyPwd(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        if (a.password == null || !a.password.equals(password(p))) {
            return StubServer.error("原密码错误");
        }
        return passed(a, "验证成功");
    }

    /** An SMS code sent to one of the account's own phones. */
    private Object verifyCode(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        String mobile = p.getOrDefault("mobile", "");
        if (mobile.isEmpty() || !mobile.equals(a.phone) && !mobile.equals(a.bindPhone)) {
            return StubServer.error("手机号与账号不符");
        }
        if (!accounts.useCode(mobile, p.get("verifyToken"))) {
            return StubServer.error("验证码错误");
        }
        return passed(a, "验证成功");
    }

    private Object pwdEdit(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        if (a.verifyId == null || !a.verifyId.equals(p.get("verifyId"))) {
            return StubServer.error("身份验证已失效，请重新验证");
        }
        String password = password(p);
        if (password.length() < 6 || password.length() > 20) {
            return StubServer.error("密码格式错误");
        }
        a.password = password;
        a.verifyId = null;
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("access_token", a.token);
        return StubServer.ok("密码修改成功", answer.toString());
    }

    /**
     * type 2 is the login phone, which one account at most logs in with; type 1 the security phone, which
     * becomes the login phone too when the account has none and nobody logs in with it. A change needs the
     * old phone checked first (verifyCode); a first binding needs no phone of that kind yet.
     */
    private Object bindMobile(Map<String, String> p, boolean change) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        boolean login = "2".equals(p.get("type"));
        String mobile = p.getOrDefault("mobile", "");
        String current = login ? a.phone : a.bindPhone;
        if (change ? a.verifyId == null || current.isEmpty() : !current.isEmpty()) {
            return StubServer.error(change ? "请先验证原手机" : "该账号已绑定手机");
        }
        if (!mobile.matches("1\\d{10}")) {
            return StubServer.error("手机号格式错误");
        }
        Accounts.Account owner = accounts.byPhone(mobile);
        if (login && owner != null && owner != a) {
            return StubServer.error("该手机号已绑定其他账号");
        }
        if (!accounts.useCode(mobile, p.get("code"))) {
            return StubServer.error("验证码错误");
        }
        if (login || a.phone.isEmpty() && owner == null) {
            a.phone = mobile;
        }
        if (!login) {
            a.bindPhone = mobile;
        }
        a.verifyId = null;
        return status(change ? "换绑成功" : "绑定成功", null, mobile.equals(a.phone) ? "1" : "0");
    }

    /** The dynamic password of the member app, issued to the account's uid (accounts.issueCode(uid)). */
    private Object security(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null || !accounts.useCode(a.id, p.get("verifyToken"))) {
            return StubServer.error("动态密码错误");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("verifyId", p.get("verifyId"));
        answer.addProperty("access_token", a.token);
        return StubServer.ok("验证成功", answer.toString());
    }

    /** The deletion page: its button removes the account, then tells the SDK through the JS bridge. */
    private Object cancelPage(Map<String, String> p) {
        String confirm = "/h5/cancelAccount/confirm?uid=" + p.get("uid") + "&token=" + p.get("token");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>账号注销</title></head><body>"
                + "<p>注销后账号的数据将被清除且无法找回。</p>"
                + "<button onclick=\"fetch('" + confirm + "').then(function(r){return r.json()}).then(function(a){"
                + "if(a.errNo=='0'){JS.completeFun()}else{alert(a.msg)}})\">确认注销</button>"
                + "<button onclick=\"JS.cancelFun()\">取消</button></body></html>";
    }

    private Object cancel(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        accounts.remove(a);
        return StubServer.ok("账号已注销", null);
    }
}
