/*
 * Loads the logged-in user's profile, either from the local database or, when forced and online,
 * by logging in again with the stored credentials. loadUser takes the current login user from
 * UserManager and returns the cached database copy unless a remote refresh is requested. After a
 * successful remote login it saves the new user, refreshes VIP and favorite data and marks the
 * result as coming from the server. userFrom and currentUserId expose where the result came from
 * and which id was used.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.model.User;
import com.pelverix.model.UserFrom;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.util.UserManager;

import app.api.ReaderWebApi;

public class UserLoadTask extends BaseTask {

	@Inject
	UserDao userDao;

	boolean forceRemote = false;

	User cachedUser = null;

	@Inject
	ReaderWebApi apiService;

	private volatile String currentUserId;

	@Override
	public Object run() throws Exception {
		return loadUser();
	}

	public UserLoadTask(Context context, boolean forceRemote) {
		super(context);
		this.forceRemote = forceRemote;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	@Override
	protected int getMaxRetries() {
		return 0;
	}

	public User loadUser() throws Exception {
		userFrom = UserFrom.Locale;
		User user = UserManager.getLoginUser();
		if (user == null) {
			throw new UserNeverLoginedException("用户未登录");
		}
		String loginName = user.getUserID();
		String password = user.getLgaxy();

		// The user is treated as never logged in only when both the id and the stored password are
		// empty; either one is enough to go on.
		if (StringUtil.isEmpty(loginName) && StringUtil.isEmpty(password)) {
			throw new UserNeverLoginedException("用户未登录");
		}

		cachedUser = userDao.findUser(loginName);

		User returnUser = null;
		// Without forceRemote the cached copy is returned as is, and it may be null if the
		// database has no row for this id.
		if (!forceRemote) {
			userFrom = UserFrom.Locale;
			returnUser = cachedUser;
		} else {
			if (StringUtil.isEmpty(loginName)) {
				throw new Exception("userName is null");
			}
			if (!NetworkUtil.isAvailable(getContext())) {
				returnUser = cachedUser;
			} else {
				currentUserId = loginName;
				String platform = null;
				if (cachedUser != null && StringUtil.isNotEmpty(cachedUser.getPlatform())) {
					platform = cachedUser.getPlatform();
				}

				String lowerUserName = StringUtil.toLowerCase(loginName);
				// up to two login attempts
				for (int i = 1; i <= 2; i++) {
					// The platform is inferred only when the cache has none. It is kept after a
					// failed attempt, so the second attempt repeats the same platform.
					if (StringUtil.isEmpty(platform)) {
						// Suffix matches also need more than 10 or 30 characters, so a short name
						// ending in one of these suffixes falls through to the phone or default
						// platform.
						if (lowerUserName.endsWith("sina") && lowerUserName.length() > 10) {
							platform = "sina";
						} else if (lowerUserName.endsWith("qq") && lowerUserName.length() > 30) {
							platform = "qq";
						} else if (lowerUserName.endsWith("weixin") && lowerUserName.length() > 30) {
							platform = "weixin";
						} else if (cachedUser != null && StringUtil.isNotEmpty(cachedUser.getTel())) {
							platform = "phone";
						} else {
							platform = "youloft";
						}
					}
					try {
						returnUser = apiService.login(loginName, password, platform, null, "UserLoadTask");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (returnUser != null) {
						returnUser.setPlatform(platform);
						break;
					}
				}
				if (returnUser != null) {
					if (cachedUser != null && cachedUser.getUserID().equals(returnUser.getUserID())) {
						// When the server reports zero coupons but the cached copy had some, the
						// cached extra1 value is carried over to the new record.
						if (cachedUser.getCoupon() > 0 && returnUser.getCoupon() == 0) {
							returnUser.setExtra1(cachedUser.getExtra1());
						}
					}
					returnUser.setLgaxy(password);
					userDao.saveUser(returnUser);
					UserLoginTask.refreshUserData(returnUser.getUserID());
					userFrom = UserFrom.Server;
				} else {
					// If both attempts fail, userFrom stays local and the cached copy is returned.
					returnUser = cachedUser;
				}
			}
		}
		return returnUser;
	}

	public static void recordLoginStat(User user, StatPageType currentPage, String parentPage, String loginType) {
		if (user == null) {
			return;
		}
		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(currentPage.name());
		statRecord.setParentPage(parentPage);
		// An empty loginType falls back to the user's platform text.
		statRecord.addParamForPage("login_type", StringUtil.isEmpty(loginType) ? user.getPlatformText() : loginType);
		statRecord.addParamForPage("user_id", user.getUserID());
		statRecord.setAction(StatActionType.login.name());
		statRecord.setTarget(StatPageType.page_self.name());
		statRecord.setUserId(user.getUserID());
		SFHelper.addToDB(statRecord);
	}

	private UserFrom userFrom = UserFrom.Locale;

	public UserFrom getUserFrom() {
		return userFrom;
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		// A never-logged-in failure is not logged; every other exception is.
		if (!(e instanceof UserNeverLoginedException)) {
			LogUtil.e(this.logTag, "LoginException:", e);
		}
	}

	public static String getLoginTypeText(String loginName, User user) {
		String loginType;
		String userID = loginName;
		// The phone-number check comes first, so a phone-like name gets the phone label even when
		// a user is given. An empty name gets the temporary-user label, and a null user gets
		// "unknown".
		if (PhoneNumberUtil.isPhoneNumber(userID)) {
			loginType = "手机号";
		} else {
			if (StringUtil.isEmpty(loginName)) {
				loginType = "临时用户";
			} else {
				if (user == null) {
					loginType = "unknown";
				} else {
					loginType = user.getPlatformText();
				}
			}
		}
		return loginType;
	}

	@Override
	protected final boolean isCancelable() {
		return false;
	}
	
	public boolean isForced() {
		return forceRemote;
	}
	
	private boolean syncFlag=false;

	public boolean isSyncFlagSet() {
		return syncFlag;
	}

	public void setSyncFlag(boolean syncFlag) {
		this.syncFlag = syncFlag;
	}
	
	
	
}
