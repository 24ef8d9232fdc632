/*
 * Uploads the file at the given path as the multipart part named file to /Api/File/UploadPhoto,
 * together with the current user id. Returns the server's returnJSON string.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.model.Result;
import com.pelverix.util.UserManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;

/** Uploads a photo a web page asked for; the result is the file code the server gives it. */
public class UploadPhotoTask extends BaseTask {

    private final String path;

    public UploadPhotoTask(Context context, String path) {
        super(context);
        this.path = path;
    }

    @Override
    protected Object run() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userId", UserManager.getUserId());
        Result<String> result = new ApiClient().uploadFiles(Collections.singletonMap("file", new File(path)),
                ApiClient.buildApiUrl("/Api/File/UploadPhoto"), params, new TypeToken<Result<String>>() {}.getType());
        // Only status "1" counts as success. Otherwise the server's message becomes the exception
        // text, or a generic failure text when the result itself is null.
        if (result == null || !"1".equals(result.getStatus())) throw new Exception(result == null ? "上传失败" : result.getMessage());
        return result.getReturnJSON();
    }
}
