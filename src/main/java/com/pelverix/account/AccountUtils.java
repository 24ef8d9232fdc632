/*
 * Reads and writes the app's accounts in the Android AccountManager. Saving removes accounts with
 * other names, then adds the account or, if it already exists, updates its password.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;

/** The app's system account (one per logged-in user, named by the user id, password = login password). */
public class AccountUtils {

    public static final String ACCOUNT_TYPE = "com.pelverix";

    public static Account[] getAccounts(AccountManager accountManager) {
        return accountManager.getAccountsByType(ACCOUNT_TYPE);
    }

    public static Account getAccount(AccountManager accountManager) {
        Account[] accounts = getAccounts(accountManager);
        // With several accounts the first one returned is used; with none the result is null.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static void saveAccount(AccountManager accountManager, String name, String password) {
        for (Account old : getAccounts(accountManager)) {
            if (!old.name.equals(name)) accountManager.removeAccountExplicitly(old);
        }
        Account account = new Account(name, ACCOUNT_TYPE);
        // addAccountExplicitly returns false when the account already exists, in which case only
        // the password is changed.
        if (!accountManager.addAccountExplicitly(account, password, null)) accountManager.setPassword(account, password);
    }
}
