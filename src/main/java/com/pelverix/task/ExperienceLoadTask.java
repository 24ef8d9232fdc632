/*
 * Loads a user's experience data from the web API with three calls in sequence for the same user.
 * The favorite categories and read times are kept in fields that callers read through the getters
 * once the task has finished. The experience info itself is the task result.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.util.PathUtil;

import app.api.ReaderWebApi;

import java.util.List;

public class ExperienceLoadTask extends BaseTask {

	private String userId;
	final private String categoryKey = "experience_category";
	final private String readTimeKey = "experience_readTime";
	final private String infoKey = "experience_info";

	private List<ExperienceCategoryInfo> categoryList = null;
	private List<ExperienceReadTimeInfo> readTimeList = null;

	@Override
	protected Object run() throws Exception {
		return loadExperienceInfo();
	}

	public ExperienceLoadTask(Context context, String userID) {
		super(context);
		this.userId = userID;
	}

	@Inject
	ReaderWebApi apiService;

	protected ExperienceInfo loadExperienceInfo() throws Exception {
		// An empty user id fails the task before any request is made, so both lists stay null.
		if (StringUtil.isEmpty(userId)) {
			throw new Exception("userID is null");
		}
		// If a later call throws, any list already fetched stays set on the task.
		categoryList = apiService.getUserFavoriteCategories(userId);
		readTimeList = apiService.getUserReadTimes(userId);
		return apiService.getUserExperience(userId);
	}

	public String getUserId() {
		return userId;
	}

	private static String buildInfoFilePath(String userID) {
		return PathUtil.getDataPath() + userID + "experience_info_lst.data";
	}

	public List<ExperienceReadTimeInfo> getReadTimeInfos() {
		return readTimeList;
	}

	public List<ExperienceCategoryInfo> getCategoryInfos() {
		return categoryList;
	}
	
}
