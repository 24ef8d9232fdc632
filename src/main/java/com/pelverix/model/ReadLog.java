/*
 * Queues ReadTimeItem entries in a JSON file and uploads them to the server. saveReadLog2 appends
 * one item while holding the class-wide lock, and with sendNow it then starts sendReadLog2.
 * sendReadLog2 works on a new thread: it loads the queue, hands it to BookApi.addReadTime, and on
 * a true result removes the sent items from the head of the file's current contents. Each load and
 * store happens inside synchronized (ReadLog.class). The network call runs outside the lock, so
 * saves made during an upload do not wait for it.
 */
package com.pelverix.model;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.api.BookApi;

/** Reading time: items wait in a file under the data path until the server has taken them. */
public final class ReadLog {
    private static final String TAG = "ReadLog";

    private ReadLog() {
    }

    /** Adds an item; with sendNow the waiting items are uploaded right away. */
    public static void saveReadLog2(ReadTimeItem item, boolean sendNow) {
        synchronized (ReadLog.class) {
            List<ReadTimeItem> items = load();
            items.add(item);
            store(items);
        }
        if (sendNow) {
            sendReadLog2();
        }
    }

    /** Uploads the waiting items in the background and drops the ones the server took. */
    public static void sendReadLog2() {
        new Thread(() -> {
            List<ReadTimeItem> items;
            synchronized (ReadLog.class) {
                items = load();
            }
            if (items.isEmpty()) {
                return;
            }
            try {
                if (new BookApi().addReadTime(UUID.randomUUID().toString(), items)) {
                    synchronized (ReadLog.class) {
                        List<ReadTimeItem> now = load();
                        // Items saved during the upload were appended after the sent ones, so only
                        // the first items.size() entries are cleared and the newer ones survive.
                        // For example, if 3 items were sent and 5 are now on file, the first 3 go
                        // and 2 remain. Math.min keeps the range valid if the file now holds fewer
                        // items than were sent.
                        now.subList(0, Math.min(items.size(), now.size())).clear();
                        store(now);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "sendReadLog2", e);
            }
        }, TAG).start();
    }

    private static File file() {
        return new File(PathUtil.getDataPath() + "read_log2.json");
    }

    private static List<ReadTimeItem> load() {
        try {
            File f = file();
            if (f.exists()) {
                List<ReadTimeItem> items = GsonUtil.getGson().fromJson(
                        new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8),
                        new TypeToken<List<ReadTimeItem>>() {
                        }.getType());
                if (items != null) {
                    return items;
                }
            }
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "load", e);
        }
        // A missing, unreadable or malformed file, or JSON that parses to null, gives a new empty
        // list, so load never returns null.
        return new ArrayList<>();
    }

    private static void store(List<ReadTimeItem> items) {
        try {
            File f = file();
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), GsonUtil.getGson().toJson(items).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            LogUtil.e(TAG, "store", e);
        }
    }
}
