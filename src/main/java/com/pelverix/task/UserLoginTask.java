/*
 * Logs a user in with an id and password, then brings dependent local state up to date. loginUser
 * requires a network and first tries the device account when the user or the account is missing.
 * It then calls the login API, saves the returned user and account, announces the login change and
 * refreshes settings for non-temporary users, and onSuccess shows a toast. The static
 * refreshUserData, also called by UserLoadTask, refreshes VIP and favorite data through the two
 * static helpers.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.widget.Toast;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.enums.UserType;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.UserManager;

import app.api.BookApi;
import app.api.ReaderWebApi;

import java.util.List;

public class UserLoginTask extends BaseTask {

	final String userId;
	final String lgaxy;
	final String tag;

	@Inject
	ReaderWebApi apiService;

	@Inject
	BookApi dataService;

	@Inject
	UserDao userDao;

	User currentUser = null;

	@Override
	public Object run() throws Exception {
		return loginUser();
	}

	@Override
	protected int getMaxRetries() {
		return 1;
	}

	public UserLoginTask(Context context, String userId, String pwd, String tag) {
		super(context);
		this.userId = normalizeUserId(userId);
		this.lgaxy = pwd;
		this.tag = tag;
	}

	public User loginUser() throws Exception {
		if (apiService == null) {
			apiService = new ReaderWebApi();
		}
		// The previous login user is captured before logging in so that showLoginToast can compare
		// it with the new one.
		currentUser = UserManager.getLoginUser();
		if (!NetworkUtil.isAvailable(getContext())) {
			throw new Exception("网络无法连接");
		}
		AccountManager accountManager = AccountManager.get(getContext());
		Account acc = getAccount(accountManager);
		// When either the stored user or the device account is missing but an account exists, a
		// login through that account is tried first. Its failure is ignored and the password login
		// still runs.
		if (currentUser == null || acc == null) {
			if (acc != null) {
				try {
					loginWithAccount(accountManager, acc, userDao);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		User returnUser = apiService.login(userId, lgaxy, "youloft", null, "UserLoginTask-" + tag);
		// The request always uses the default platform; the saved platform becomes "phone" when
		// the id looks like a phone number.
		if(PhoneNumberUtil.isPhoneNumber(userId)){
			returnUser.setPlatform("phone");
		}else{
			returnUser.setPlatform("youloft");
		}
		returnUser.setLgaxy(lgaxy);

		saveUserAccount(returnUser, userId, accountManager, userDao);

		LoginStateTask.notifyLoginChanged();
		if (!returnUser.isTempUser()) {
			//刷新配置项
			SettingService.refreshSettings(BaseApplication.getDefaultMessageSender(), returnUser.getUserID(), lgaxy);
		}
		LogUtil.i(logTag, "myFavoritesBooks load finished!");
		return returnUser;
	}

	public static void refreshUserData(String userID) {
		syncVipInfo(userID, false);
		syncFavorites(userID);
	}

	public static void syncVipInfo(String userID, boolean compareUserID) {
		try {
			VipInfo vipInfo = UserManager.getVipInfo();

			if (vipInfo != null && StringUtil.isNotEmpty(vipInfo.getUserID()) && StringUtil.isNotEmpty(userID)) {
				String cachedUserId = StringUtil.toLowerCase(vipInfo.getUserID());
				String currentUserId = StringUtil.toLowerCase(userID);
				if (!cachedUserId.equals(currentUserId)) {
					UserManager.setVipInfo(null);
					vipInfo = null;
				}
			}

			long now = System.currentTimeMillis();
			// VIP info counts as stale when it is null or when its update time differs from now by
			// more than 300,000 ms (5 minutes), in either direction.
			boolean isVipTimeOut = vipInfo == null || (Math.abs(now - vipInfo.getLastUpdateTime()) > 1000 * 60 * 5);
			// With compareUserID true a refresh always happens; with false only stale info is
			// refetched, so info updated two minutes ago is kept.
			if (vipInfo == null || (!compareUserID ? isVipTimeOut : true)) {
				User oldUser = UserManager.getLoginUser();
				if (oldUser != null) {
					ReaderWebApi api = new ReaderWebApi();

					//查询VIP信息
					UserExtraInfo userExtraInfo = api.getUserVip(userID, oldUser.isReallyTempUser() ? UserType.temp : UserType.bind);
					if (userExtraInfo != null) {
						UserManager.setVipInfo(userExtraInfo.getVipInfo());
						LogUtil.i("UserLoginTask", "syncVIPInfo(),VipInfo updated");
					}
				} else {
					LogUtil.i("UserLoginTask", "oldUser == null");
				}
			}
		} catch (Exception e) {
			BaseTask.handleException(e);
			LogUtil.e("UserLoginTask", "syncVIPInfo(),获取VIP信息失败", e);
		} finally {
			LogUtil.i("UserLoginTask", "syncVIPInfo finished!");
		}
	}

	@Override
	protected void onSuccess(Object result) throws Exception {
		User user = (User) result;
		showLoginToast(user);
	}

	private static void syncFavorites(final String userID) {
		String favorites = UserManager.getFavorites(userID);
		// Favorites are fetched only when none are stored for this user; the flag records whether
		// the server's list is non-empty.
		if (!StringUtil.isNotEmpty(favorites)) {
			ReaderWebApi api = new ReaderWebApi();
			try {
				//获取我的喜好
				List<String> favoriteCategoryList = api.getUserCategories(userID);
				UserManager.setHasFavorites(userID, favoriteCategoryList != null && favoriteCategoryList.size() > 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void showLoginToast(User returnUser) throws Exception {
		super.onSuccess(returnUser);
		if (returnUser != null) {
			String tip = returnUser.getTempNickNameBy() + "登录成功";
			// The gold-transfer message replaces the default tip only when all of these hold: the
			// previous user was a real temporary user with at least one gold, the new user has a
			// different id, the server reported success, and the new user is not temporary.
			if (currentUser != null
					&& currentUser.getAndroidGoldNum() >= 1
					&& currentUser.isReallyTempUser()
					&& !returnUser.getUserID().equalsIgnoreCase(currentUser.getUserID())
					&& "true".equalsIgnoreCase(returnUser.getIsSuccess())
					&& !returnUser.isReallyTempUser()) {
				int gold = (int) currentUser.getAndroidGoldNum();
				tip = currentUser.getTempNickNameBy() + "的" + gold + "金币已转移至帐户:" + returnUser.getNickName();
			}
			// Temporary users never see a toast.
			if (StringUtil.isNotEmpty(tip) && !returnUser.isTempUser()) {
				ToastUtil.show(SupperApplication.getInstance(), tip, Toast.LENGTH_LONG);
			}
		}
	}

	public String getUserId() {
		return userId;
	}
}
