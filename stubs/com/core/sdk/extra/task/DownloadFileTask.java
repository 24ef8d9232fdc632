// Stands in for the maker's framework com.core.sdk (not served by any registry).
package com.core.sdk.extra.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.OKHttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a URL to a file; the result handed to the watcher is the saved path. */
public class DownloadFileTask extends Task {

    private final String url;
    private final String savePath;

    private DownloadFileTask(IWatcherCallback watcher, String url, String savePath) {
        super(new File(savePath).getName(), watcher);
        this.url = url;
        this.savePath = savePath;
    }

    public static DownloadFileTask createTask(MessageSendListener sender, IWatcherCallback watcher, String url, String savePath) {
        DownloadFileTask task = new DownloadFileTask(watcher, url, savePath);
        TaskService.submit(task);
        return task;
    }

    @Override
    protected Object execute() throws Exception {
        File file = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        try (Response response = (Response) OKHttpUtil.execute(new Request.Builder().url(url).build(), null)) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            long total = body.contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    publishProgress(done, total);
                }
            }
        }
        if ((file.exists() && !file.delete()) || !tmp.renameTo(file)) {
            throw new IOException("Cannot save " + savePath);
        }
        return savePath;
    }
}
