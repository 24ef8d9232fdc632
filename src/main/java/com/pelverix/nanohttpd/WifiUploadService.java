package com.pelverix.nanohttpd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Wi-Fi book upload service; MainActivity stops it when the user leaves its tab.
 */
public class WifiUploadService extends Service {

    public static void stopUpload(Context context) {
        // Calling this when the service is not running does nothing.
        context.stopService(new Intent(context, WifiUploadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started and stopped, not bound.
        return null;
    }
}
