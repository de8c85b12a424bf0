// Part of the stand-in platform server: the accounts it knows and the SMS codes it issued, shared by
// the endpoint classes.
package com.xy.stubserver;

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
        public String token;
        /** 0 not verified, 1 verified */
        public String realName = "0";
    }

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
