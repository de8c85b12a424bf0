// Part of the stand-in platform server: the login screen's calls. A free generated account, registering,
// password and SMS-code login (a phone nobody uses yet becomes an account), and the risk check: each
// account carries the server's verdict on it (Account.riskLevel); an account not judged PASS logs in only
// after a passed check (the risk service's captcha, the SDK's own slider, or an SMS code to the phone;
// MOBILE_VERIFY asks for the captcha, then the code).
package com.xy.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class LoginApi {
    private static final String CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
    private final Accounts accounts;
    private final SecureRandom random = new SecureRandom();
    /** account -> the lastReq of the risk verdict that asked it for a check */
    private final Map<String, String> checks = new ConcurrentHashMap<>();
    /** accounts whose check passed; the next login spends it */
    private final Set<String> passed = ConcurrentHashMap.newKeySet();

    LoginApi(StubServer server) {
        accounts = server.accounts;
        server.route("/sdkv3/account/getRegAccount", this::regAccount);
        server.route("/sdkv3/account/register", this::register);
        server.route("/sdkv3/account/login", this::login);
        server.route("/sdkv3/account/mobileLogin", this::mobileLogin);
        server.route("/sdkv3/account/riskControl", this::riskControl);
        server.route("/sdkv3/account/captchaVerify", this::captchaVerify);
        server.route("/sdkv3/account/riskSendMobileCode", this::riskSendCode);
        server.route("/sdkv3/account/riskMobileHandle", this::riskMobileHandle);
    }

    private String text(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return text.toString();
    }

    /** A name nobody has yet and a password; the account is made when it is registered. */
    private Object regAccount(Map<String, String> p) throws Exception {
        String name;
        do {
            name = "xy" + text(7);
        } while (accounts.get(name) != null);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "0");
        answer.addProperty("account", name);
        answer.addProperty("password", text(8));
        return StubServer.ok("ok", answer.toString());
    }

    private static String login(Accounts.Account a, boolean registered) throws Exception {
        JsonObject user = JsonParser.parseString(AccountApi.userInfo(a)).getAsJsonObject();
        user.addProperty("isreg", registered ? "1" : "0");
        return StubServer.ok(registered ? "注册成功" : "登录成功", user.toString());
    }

    private Object register(Map<String, String> p) throws Exception {
        String name = p.getOrDefault("account", "");
        String password = URLDecoder.decode(p.getOrDefault("password", ""), "UTF-8");
        if (!name.matches("[A-Za-z0-9_]{6,20}") || name.matches("\\d+")) {
            return StubServer.error("账号须为6~20位字母数字，且不能是纯数字");
        }
        if (password.length() < 6 || password.length() > 20) {
            return StubServer.error("密码格式错误");
        }
        Accounts.Account a = accounts.add(name, password);
        return a == null ? StubServer.error("该账号已被注册") : login(a, true);
    }

    /** "222" is the refusal of an account the risk check has not let through. */
    private Object login(Map<String, String> p) throws Exception {
        String name = p.getOrDefault("account", "");
        Accounts.Account a = accounts.get(name) != null ? accounts.get(name) : name.isEmpty() ? null : accounts.byPhone(name);
        String password = URLDecoder.decode(p.getOrDefault("password", ""), "UTF-8");
        if (a == null || a.password == null || a.password.isEmpty() || !a.password.equals(password)) {
            return StubServer.error("账号或密码错误");
        }
        if (!"PASS".equals(a.riskLevel) && !passed.remove(a.account)) {
            return StubServer.envelope("222", "账号存在风险，请完成安全验证", null);
        }
        return login(a, false);
    }

    private Object mobileLogin(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        if (!accounts.useCode(mobile, p.get("code"))) {
            return StubServer.error("验证码错误");
        }
        Accounts.Account a = accounts.byPhone(mobile);
        if (a == null) {
            a = accounts.add(mobile, "");
            a.phone = mobile;
            return login(a, true);
        }
        return login(a, false);
    }

    /** The account's verdict; a check it asks for is remembered under a fresh lastReq. */
    private Object riskControl(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.get(p.get("account"));
        String level = a == null ? "PASS" : a.riskLevel;
        if (!"PASS".equals(level) && (p.getOrDefault("device_id", "").isEmpty() || "REJECT".equals(level))) {
            level = "REJECT";
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("riskLevel", level);
        answer.addProperty("mobile", a == null || !"MOBILE_VERIFY".equals(level) ? "" : a.phone);
        if (!"PASS".equals(level) && !"REJECT".equals(level)) {
            String lastReq = UUID.randomUUID().toString();
            checks.put(a.account, lastReq);
            answer.addProperty("lastReq", lastReq);
        }
        answer.addProperty("message", "REJECT".equals(level) ? "账号存在风险，已拒绝本次操作" : "");
        return StubServer.ok("ok", answer.toString());
    }

    /**
     * The risk service's captcha passes with its rid for the check asked last (last_req). The SDK's own
     * slider ("xy") passes when the piece was dragged, over a human time, to a place inside the picture.
     */
    private Object captchaVerify(Map<String, String> p) throws Exception {
        String account = p.getOrDefault("account", "");
        boolean pass;
        if ("xy".equals(p.get("plat"))) {
            pass = number(p.get("sliding_time")) >= 100 && number(p.get("sliding_value")) > 0 && number(p.get("m_value")) >= 0;
        } else {
            pass = "1".equals(p.get("slide_status")) && !p.getOrDefault("rid", "").isEmpty()
                    && checks.remove(account, p.getOrDefault("last_req", ""));
        }
        if (!pass) {
            return StubServer.error("验证失败，请重新再试");
        }
        JsonObject answer = new JsonObject();
        Accounts.Account a = accounts.get(account);
        if (!"xy".equals(p.get("plat")) && a != null && "MOBILE_VERIFY".equals(a.riskLevel)) {
            // for an account to be checked by SMS the captcha only leads to the code (riskMobileHandle passes it)
            answer.addProperty("riskLevel", "MOBILE_VERIFY_SUCCESS");
            return StubServer.ok("验证通过", answer.toString());
        }
        passed.add(account);
        answer.addProperty("riskLevel", "PASS");
        return StubServer.ok("验证通过", answer.toString());
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (Exception e) {
            return -1;
        }
    }

    private Object riskSendCode(Map<String, String> p) throws Exception {
        String mobile = p.getOrDefault("mobile", "");
        if (!mobile.matches("1\\d{10}")) {
            return StubServer.error("手机号格式错误");
        }
        accounts.issueCode(mobile);
        return StubServer.ok("验证码已发送", null);
    }

    /** An SMS code to the phone passes the account's risk check. */
    private Object riskMobileHandle(Map<String, String> p) throws Exception {
        if (!accounts.useCode(p.getOrDefault("mobile", ""), p.get("code"))) {
            return StubServer.error("验证码错误");
        }
        passed.add(p.getOrDefault("account", ""));
        return StubServer.ok("验证通过", null);
    }
}
