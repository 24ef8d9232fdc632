package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelverix.model.User;
import com.pelverix.util.UserManager;

/** Top-up screen: shows the user's balance; "from" names the screen that sent the user here. */
public class R1Activity extends PageActivity {
    public R1Activity() {
        super("充值");
    }

    /**
     * from travels as an extra; this screen itself never reads it.
     */
    public static Intent getStartIntent(Context context, String from) {
        return new Intent(context, R1Activity.class).putExtra("from", from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = UserManager.getUser();
        // The gold balance is cast to int, dropping any fraction: 12.9 shows as 12.
        setPageText(user == null ? "请先登录" : "金币余额：" + (int) user.getAndroidGoldNum() + "\n书券：" + user.getCoupon());
    }
}
