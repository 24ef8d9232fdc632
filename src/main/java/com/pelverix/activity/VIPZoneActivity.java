package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;

public class VIPZoneActivity extends PageActivity {
    public VIPZoneActivity() {
        super("VIP专区");
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, VIPZoneActivity.class);
    }
}
