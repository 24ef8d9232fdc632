package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import app.api.ReaderWebApi;

/**
 * Despite the name, this task calls the phone-change endpoint with the given login name, password
 * and token.
 */
public class CredentialLoginTask extends BaseTask {

	private String loginName;
	private String password;
	private String token;

	public CredentialLoginTask(Context context, String loginName, String password, String token) {
		super(context);
		this.loginName = loginName;
		this.password = password;
		this.token = token;
	}

	@Override
	protected Object run() throws Exception {
		return login();
	}

	@Inject
	ReaderWebApi apiService;

	protected Boolean login() throws Exception {
		// A null result is possible if the API returns a null Boolean.
		return apiService.changeTel(loginName, password, token);
	}

	public String getPassword() {
		return password;
	}
}
