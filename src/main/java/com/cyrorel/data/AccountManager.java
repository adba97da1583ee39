/*
 * Keeps the account list and the currently logged-in account in static fields. initAccountManager
 * loads them once, and the setters then change them in memory. Every list change stores the new
 * list in accountList and calls saveAll, which encrypts it and writes it to both
 * BillingConfiguration and AccountFile; the current account is encrypted into the configuration
 * separately. initAccountManager must run before any setter, because configuration is only
 * assigned there. Lists are ordered newest first, and getRandomAccount relies on that order.
 */
package com.cyrorel.data;

import android.content.Context;
import android.text.TextUtils;

import com.cyrorel.util.AesUtil;
import com.cyrorel.util.BillingConfiguration;

public class AccountManager {

    private static BillingConfiguration configuration;
    /**
     * Lists are trimmed only once their length reaches this value.
     */
    private static final int SAVE_MAX = Integer.MAX_VALUE;
    private static AccountList accountList;
    private static Account currentAccount;

    public static void initAccountManager(Context context) {
        configuration = new BillingConfiguration(context);
        AccountFile accountFile = new AccountFile();
        // The configuration copy wins. If it holds data, it is mirrored to the SD file; otherwise
        // the SD file is read and, when non-empty, copied back into the configuration. This lets
        // the list be restored from external storage when app-local storage is empty.
        String accountJsonString = configuration.getAccount();
        //无本地账户的情况
        if (TextUtils.isEmpty(accountJsonString)) {
            //读取SD中的账户信息
            accountJsonString = accountFile.getAccount();
            if (!TextUtils.isEmpty(accountJsonString)) {
                configuration.setAccount(accountJsonString);
            }
            //有本地账户的情况
        } else {
            //更新SD中的账户信息
            accountFile.setAccount(accountJsonString);
        }

        // Starts empty so that a missing or undecryptable stored string still leaves a usable
        // list; decryption and parse errors are swallowed.
        accountList = new AccountList();
        try {
            if (!TextUtils.isEmpty(accountJsonString)) {
                //读取账户信息
                accountList = new AccountList(AesUtil.decrypt(accountJsonString));
            }
        } catch (Exception e) {
        }

        try {
            //读取当前登录账户
            String account = configuration.getCurrentAccount();
            if (!TextUtils.isEmpty(account)) {
                // If decryption fails, currentAccount keeps its previous value, which is null on a
                // first run.
                currentAccount = new Account(AesUtil.decrypt(account));
            }
        } catch (Exception e) {
        }
        //将旧版登录方式更新为新版登录方式
        for (Account tempAccount : accountList.getAll()) {
            update(tempAccount);
        }
        if (currentAccount != null) {
            update(currentAccount);
        }
    }

    /**
     * 将旧版登录方式更新为新版登录方式
     *
     * @param account 账户对象
     */
    private static void update(Account account) {
        // Maps legacy numeric type codes to named types; for example, "11" becomes "type.google".
        // Any other value is left as it is.
        if (account.getType().equals("0")) {
            account.setType("type.common");
        } else if (account.getType().equals("1")) {
            account.setType("type.random");
        } else if (account.getType().equals("2")) {
            account.setType("type.facebook");
        } else if (account.getType().equals("11")) {
            account.setType("type.google");
        } else if (account.getType().equals("12")) {
            account.setType("type.amazon");
        }
    }

    /**
     * 获取当前账户
     *
     * @return 当前账户
     */
    public static Account getCurrentAccount() {
        return currentAccount;
    }

    /**
     * 设置当前账户
     *
     * @param account 账户对象
     */
    public static void setCurrentAccount(Account account) {
        // Updates memory and the encrypted configuration entry, but not the account list.
        currentAccount = account;
        String accountJsonString = AesUtil.encrypt(account.toString());
        configuration.setCurrentAccount(accountJsonString);
    }

    /**
     * 清空当前账户
     */
    public static void clearCurrentAccount() {
        currentAccount = null;
        // Stores "" so that the next initAccountManager sees an empty value and leaves
        // currentAccount null.
        configuration.setCurrentAccount("");
    }

    /**
     * 获取账户列表
     *
     * @return 账户列表
     */
    public static AccountList getAccountList() {
        return accountList;
    }

    /**
     * 设置账户信息
     *
     * @param account 账户对象
     */
    public static void setAccount(Account account) {

        // 从内存中获取
        AccountList accountList = getAccountList();

        // 当前已经有的
        AccountList newList = new AccountList();
        Account sameAccount = null;
        // Matching on getAccount() ignores case. With list [a, B, c] and a new "b", B is dropped
        // and the result is [b, a, c]. Every existing match is removed, and the last match found
        // supplies the type used below.
        for (Account tempAccount : accountList.getAll()) {
            // 如果目前列表中有这个账户
            if (tempAccount.getAccount().equalsIgnoreCase(account.getAccount())) {
                sameAccount = tempAccount;
            } else {
                newList.add(tempAccount);
            }
        }

        // 如果账户类型不明，以原类型为准
        if (account.getType().length() == 0) {
            if (sameAccount != null) {
                account.setType(sameAccount.getType());
            } else {
                account.setType("type.common");
            }
        }
        setCurrentAccount(account);

        newList.addFirst(account);

        // 避免超过一定数
        if (newList.length() >= SAVE_MAX) {
            for (int i = newList.length() - 1; i >= 0; i--) {
                Account temp = newList.getAll().get(i);
                if (!temp.getType().equals("type.random")) {
                    newList.remove(temp);
                    break;
                }
            }
        }

        // 保存
        AccountManager.accountList = newList;

        saveAll(newList);
    }

    /**
     * 获取随机账号
     *
     * @return 最近登录的随机账号
     */
    public static Account getRandomAccount() {

        //从内存中获取账户列表
        AccountList accountList = getAccountList();

        for (Account tempAccount : accountList.getAll()) {
            // The list is newest first, so the first random entry is the most recently stored one.
            if (tempAccount.getType().equals("type.random")) {
                //找到了最近登录的随机账号
                return tempAccount;
            }
        }
        // 找不到
        return null;

    }

    /**
     * 设置随机账号
     *
     * @param account 账户对象
     */
    public static void setRandomAccount(Account account) {
        account.setType("type.random");
        setCurrentAccount(account);

        // 从内存中获取
        AccountList accountList = getAccountList();

        // 当前已经有的
        AccountList newList = new AccountList();
        // Every existing random account is dropped, so after this call the list holds exactly one
        // random account, at the front.
        for (Account tempAccount : accountList.getAll()) {
            // 如果不是随机账户,就按顺序放进去
            if (!tempAccount.getType().equals("type.random")) {
                newList.add(tempAccount);
            }
        }
        newList.addFirst(account);

        // 避免超过一定数
        if (newList.length() >= SAVE_MAX) {
            for (int i = newList.length() - 1; i >= 0; i--) {
                Account temp = newList.getAll().get(i);
                if (!temp.getType().equals("type.random")) {
                    newList.remove(temp);
                    break;
                }
            }
        }

        // 保存
        AccountManager.accountList = newList;

        // 存系统
        saveAll(newList);
    }

    /**
     * 将当前登录账户转换为绑定账户
     *
     * @param account 账户对象
     */
    public static void setBindAccount(Account account) {
        account.setType("type.common");
        setCurrentAccount(account);
        // 从内存中获取
        AccountList accountList = getAccountList();
        // Drops the front entry and puts the retyped account in its place; the list object is
        // edited in place rather than rebuilt.
        accountList.removeFirst();

        // 放入第一个
        accountList.addFirst(account);
        // 保存
        AccountManager.accountList = accountList;
        // 存系统
        saveAll(accountList);
    }

    /**
     * 删除账户
     *
     * @param account 账户对象
     */
    public static void removeAccount(Account account) {

        // 从内存中获取
        AccountList accountList = getAccountList();

        // 当前已经有的
        AccountList newList = new AccountList();
        for (Account tempAccount : accountList.getAll()) {
            // 保留除要删除账户以外的账户
            if (!tempAccount.getAccount().equalsIgnoreCase(account.getAccount())) {
                newList.add(tempAccount);
            }
        }

        // 保存
        AccountManager.accountList = newList;
        // 存系统
        saveAll(newList);
    }

    /**
     * 加密保存账户
     *
     * @param accountList 账户列表对象
     */
    private static void saveAll(AccountList accountList) {

        // Both stores receive the same ciphertext, keeping the configuration and the SD file in
        // step for initAccountManager.
        String account = AesUtil.encrypt(accountList.toString());
        configuration.setAccount(account);
        AccountFile accountFile = new AccountFile();
        accountFile.setAccount(account);
    }
}
