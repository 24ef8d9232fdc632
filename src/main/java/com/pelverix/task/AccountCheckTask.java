/*
 * Signs in automatically with the device's stored account. run looks the account up through
 * AccountManager, keeps its lowercased name and logs in with it using the injected UserDao. The
 * login-changed notification is sent afterwards whatever the outcome, and the task result is
 * whether that sign-in succeeded.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;

public class AccountCheckTask extends BaseTask {

	/**
	 * Keeps this initial value when no account is found or the lookup throws.
	 */
	private String accountName="unknow";

	@Override
	protected Object run() throws Exception {
		return checkAccountAndSync();
	}

	@Inject
	UserDao userDao;

	public AccountCheckTask(Context context) {
		super(context);
	}

	protected Boolean checkAccountAndSync() throws Exception {
		boolean syncResult = false;
		try {
			AccountManager accountManager = AccountManager.get(SupperApplication.getInstance());
			Account account = getAccount(accountManager);
			if (account != null) {
				accountName = StringUtil.toLowerCase(account.name);// 自动登录
				syncResult = loginWithAccount(accountManager, account, userDao);
			}
		} catch (Exception e) {
			// Failures are only printed, so the task reports false instead of failing.
			e.printStackTrace();
		}
		LoginStateTask.notifyLoginChanged();
		return syncResult;
	}

	public String getAccountName() {
		return accountName;
	}


}
