// Part of the stand-in platform server: real-name verification and the play limits it implies. The ID
// number's form is checked (length, birth date, check digit) and adulthood is derived from its birth
// date; minors may play only from 20:00 to 21:00 on Fridays, Saturdays and Sundays (the state rule the
// SDK's real-name text cites), by the server's clock.
package com.xy.stubserver;

import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.Map;

final class RealNameApi {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

    private final Accounts accounts;

    RealNameApi(StubServer server) {
        accounts = server.accounts;
        server.route("/sdkv3/profile/userVerified", this::userVerified);
        server.route("/sdkv3/profile/getUserStatus", this::userStatus);
        server.route("/sdkv3/profile/getGameOnlineTimeInfo", this::onlineTime);
    }

    private Object userVerified(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        String name = p.getOrDefault("name", "");
        String number = p.getOrDefault("idNumber", "").toUpperCase();
        LocalDate birth = birth(number);
        if (name.isEmpty()) {
            return StubServer.error("请输入正确的姓名");
        }
        if (birth == null || birth.isAfter(LocalDate.now(accounts.clock))) {
            return StubServer.error("身份证号码不正确");
        }
        a.name = name;
        a.idNumber = number;
        a.birth = birth;
        a.realName = "1";
        JsonObject answer = limits(a);
        answer.addProperty("status", "0");
        answer.addProperty("source", "2".equals(p.get("behavior_type")) ? "reg" : "login");
        return StubServer.ok("实名认证成功", answer.toString());
    }

    private Object userStatus(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        if (a == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("isbang", a.realName);
        answer.addProperty("realname", a.name);
        answer.addProperty("realcard", a.idNumber);
        answer.addProperty("agestatus", a.birth == null ? "" : adult(a) ? "1" : "0");
        ProfileApi.addProfile(a, answer);
        return StubServer.ok("ok", answer.toString());
    }

    private Object onlineTime(Map<String, String> p) throws Exception {
        Accounts.Account a = accounts.session(p);
        return a == null ? StubServer.error("登录已失效，请重新登录") : StubServer.ok("ok", limits(a).toString());
    }

    /** The birth date an 18-digit (with check digit) or 15-digit ID number carries, null when malformed. */
    static LocalDate birth(String number) {
        String date;
        if (number.matches("\\d{17}[\\dX]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (number.charAt(i) - '0') * WEIGHTS[i];
            }
            if ("10X98765432".charAt(sum % 11) != number.charAt(17)) {
                return null;
            }
            date = number.substring(6, 14);
        } else if (number.matches("\\d{15}")) {
            date = "19" + number.substring(6, 12);
        } else {
            return null;
        }
        try {
            return LocalDate.parse(date, BIRTH);
        } catch (Exception e) {
            return null;
        }
    }

    boolean adult(Accounts.Account a) {
        return !a.birth.plusYears(18).isAfter(LocalDate.now(accounts.clock));
    }

    /**
     * Adults and unverified accounts play without limits. A minor outside the allowed hour gets the
     * period limit and may not play; inside it, the minutes left (touristsTime).
     */
    private JsonObject limits(Accounts.Account a) {
        JsonObject limits = new JsonObject();
        limits.addProperty("loginType", 1);
        limits.addProperty("durationLimit", 0);
        LocalDateTime now = LocalDateTime.now(accounts.clock);
        boolean minor = a.birth != null && !adult(a);
        boolean playHour = now.getHour() == 20 && (now.getDayOfWeek() == DayOfWeek.FRIDAY
                || now.getDayOfWeek() == DayOfWeek.SATURDAY || now.getDayOfWeek() == DayOfWeek.SUNDAY);
        limits.addProperty("limitLogin", minor && !playHour ? 0 : 1);
        limits.addProperty("periodLimit", minor && !playHour ? 1 : 0);
        if (minor && playHour) {
            limits.addProperty("touristsTime", String.valueOf(60 - now.getMinute()));
        }
        return limits;
    }
}
