package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseTask;

import app.api.ReaderWebApi;

/**
 * Despite the name, this task calls the phone-change endpoint with the old number, the new number
 * and the verification code.
 */
public class CredentialLoginTask extends BaseTask {

	private String oldTel;
	private String newTel;
	private String code;

	public CredentialLoginTask(Context context, String oldTel, String newTel, String code) {
		super(context);
		this.oldTel = oldTel;
		this.newTel = newTel;
		this.code = code;
	}

	@Override
	protected Object run() throws Exception {
		return changeTel();
	}

	@Inject
	ReaderWebApi apiService;

	protected Boolean changeTel() throws Exception {
		// A null result is possible if the API returns a null Boolean.
		return apiService.changeTel(oldTel, newTel, code);
	}

	public String getNewTel() {
		return newTel;
	}
}
