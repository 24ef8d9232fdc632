package com.pelverix.http.resp;

import android.net.Uri;

import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/** Web page addresses the server configures. */
public class RespURLInfo {
    private String vipDesc;

    public String getVipDesc() {
        return vipDesc;
    }

    /** A page address with the book and the user's id and token, so the page can check the login. */
    public static String makeCheckTokenUrl(String url, String bookId) {
        User user = UserManager.getUser();
        // The Uri builder encodes parameter values, so ids and tokens need no escaping here.
        Uri.Builder builder = Uri.parse(url).buildUpon().appendQueryParameter("bookId", bookId);
        // Without a user, only bookId is added.
        if (user != null) {
            builder.appendQueryParameter("userId", user.getUserID())
                    .appendQueryParameter("token", UserManager.getLoginToken());
        }
        return builder.build().toString();
    }
}
