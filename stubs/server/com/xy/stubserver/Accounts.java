// Part of the stand-in platform server: the accounts it knows and the SMS codes it issued, shared by
// the endpoint classes.
package com.xy.stubserver;

import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Accounts {
    public static final class Account {
        public String id;
        public String account;
        public String password;
        public String phone = "";
        /** the security phone (password recovery and identity checks) */
        public String bindPhone = "";
        /** the last passed identity check (SMS code or old password), spent by the change it allows */
        public String verifyId;
        public String token;
        /** 0 not verified, 1 verified */
        public String realName = "0";
        /** The verified name, ID number and the birth date it carries */
        public String name = "";
        public String idNumber = "";
        public LocalDate birth;
        /** the gifts claimed: giftId -> code */
        public final Map<String, String> gifts = new ConcurrentHashMap<>();
        /** "1" once the platform has found a cheating plug-in on this account */
        public String plugin = "0";
        /** the risk check's verdict on this account: PASS, VERIFY (captcha first), MOBILE_VERIFY, BIND_MOBILE_VERIFY, REJECT */
        public String riskLevel = "PASS";
    }

    /** An order; only a test's own call (markPaid) marks it paid. */
    public static final class Order {
        public String id;
        public String uid;
        public String amount;
        public String productName;
        public String cpOrderId;
        public boolean paid;
        public LocalDate date;
    }

    /** The server's clock (ages, play-time windows, order dates); a test may fix it. */
    public Clock clock = Clock.systemDefaultZone();
    public final List<Order> orders = new ArrayList<>();

    private final Map<String, Account> byName = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private int nextId = 10000;

    /** A new account with a fresh id and token, or null when the name is taken. */
    public synchronized Account add(String account, String password) {
        if (byName.containsKey(account)) {
            return null;
        }
        Account a = new Account();
        a.id = String.valueOf(++nextId);
        a.account = account;
        a.password = password;
        a.token = UUID.randomUUID().toString().replace("-", "");
        byName.put(account, a);
        return a;
    }

    public Account get(String account) {
        return account == null ? null : byName.get(account);
    }

    /** Account deletion: the name, its phones and its tokens are gone. */
    public void remove(Account a) {
        byName.remove(a.account, a);
    }

    public Account byPhone(String phone) {
        for (Account a : byName.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public Account byToken(String token) {
        for (Account a : byName.values()) {
            if (a.token.equals(token)) {
                return a;
            }
        }
        return null;
    }

    public Account byId(String id) {
        for (Account a : byName.values()) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** The account whose uid and token were sent, or null when they don't match. */
    public Account session(Map<String, String> p) {
        Account a = byToken(p.get("token"));
        return a != null && a.id.equals(p.get("uid")) ? a : null;
    }

    public synchronized Order order(String id) {
        for (Order o : orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    public synchronized Order lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    /** The test's stand-in for a completed payment. */
    public synchronized void markPaid(String orderId) {
        order(orderId).paid = true;
    }

    /** Issues a new 6-digit SMS code to a phone number. */
    public String issueCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** True once when the code matches the last one issued to the phone. */
    public boolean useCode(String phone, String code) {
        return code != null && codes.remove(phone, code);
    }
}
