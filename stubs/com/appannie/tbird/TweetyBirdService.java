// Stands in for the App Annie usage-analytics SDK: no service behind it.
package com.appannie.tbird;

import android.content.Context;

public class TweetyBirdService {

    public static void start(Context context) {
    }
}
