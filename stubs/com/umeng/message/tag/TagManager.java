// Stands in for Umeng push: device tags (no service behind it; every update succeeds).
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    public void update(TCallBack callBack, String... tags) {
        callBack.onMessage(true, new ITagManager.Result());
    }
}
