/*
 * Keeps remembered login accounts as one JSON array in a private SharedPreferences entry, with the
 * account name as the key. Every operation reads and parses the whole list, changes it in memory,
 * and writes the whole list back with apply. getAccounts re-sorts by login time on every read, so
 * the stored order never matters. The alias methods only forward to the real ones.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.xy.common.xysdk.AccountInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 本机记住的登录账号（SharedPreferences 中的 JSON 列表），以账号名区分，最近登录的在前
 */
public class AccountStore {
    public static final String PREF_NAME = "xysdk_accounts";
    public static final String KEY_ACCOUNTS = "accounts";

    public Context context;
    public Gson gson = new Gson();

    public AccountStore(Context context) {
        this.context = context;
    }

    /** 可修改的列表，按登录时间从新到旧 */
    public List<AccountInfo> getAccounts() {
        String json = prefs().getString(KEY_ACCOUNTS, "");
        List<AccountInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = gson.fromJson(json, new TypeToken<ArrayList<AccountInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                // 记录无法读取时按没有账号处理，下次保存时被覆盖
            }
        }
        // Gson gives null for a JSON null literal, so that case, a parse failure and a missing
        // value all end in an empty mutable list.
        if (list == null) {
            list = new ArrayList<>();
        }
        // The comparison is descending: b is compared with a, so larger login times come first.
        Collections.sort(list, new Comparator<AccountInfo>() {
            @Override
            public int compare(AccountInfo a, AccountInfo b) {
                return Long.compare(b.getLoginTime(), a.getLoginTime());
            }
        });
        return list;
    }

    public List<AccountInfo> loadAccounts() {
        return getAccounts();
    }

    /** 新增，或替换同名账号的记录 */
    public void save(AccountInfo accountInfo) {
        List<AccountInfo> list = getAccounts();
        // Every entry with the same name is removed first, so names stay unique. The front
        // position only holds until the next read, which sorts by login time again.
        remove(list, accountInfo.getAccount());
        list.add(0, accountInfo);
        write(list);
    }

    public void saveAccount(AccountInfo accountInfo) {
        save(accountInfo);
    }

    public void deleteAccount(String account) {
        List<AccountInfo> list = getAccounts();
        // Nothing is written back when no entry matched.
        if (remove(list, account)) {
            write(list);
        }
    }

    public void removeAccount(String account) {
        deleteAccount(account);
    }

    private static boolean remove(List<AccountInfo> list, String account) {
        boolean removed = false;
        for (Iterator<AccountInfo> it = list.iterator(); it.hasNext(); ) {
            // TextUtils.equals accepts nulls. The loop removes every match, not just the first.
            if (TextUtils.equals(it.next().getAccount(), account)) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private void write(List<AccountInfo> list) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        prefs().edit().putString(KEY_ACCOUNTS, gson.toJson(list)).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
