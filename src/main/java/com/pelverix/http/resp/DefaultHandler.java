package com.pelverix.http.resp;

import com.core.sdk.utils.GsonUtil;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/** Turns an OkHttp response into an object of the given type (null for a failed or empty reply). */
public class DefaultHandler {
    /**
     * Stateless, so one shared instance serves every call.
     */
    private static final DefaultHandler DEFAULT = new DefaultHandler();

    public static DefaultHandler getDefaultInstance() {
        return DEFAULT;
    }

    public Object handResposne(Response response, Type type) throws IOException {
        if (response == null) {
            return null;
        }
        // The body is closed on every path, failed replies included.
        try (ResponseBody body = response.body()) {
            // A non-2xx reply or a missing body gives null rather than an exception; only reading
            // or parsing the body throws.
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // The body can be read only once; an empty body makes Gson return null.
            return GsonUtil.getGson().fromJson(body.string(), type);
        }
    }
}
