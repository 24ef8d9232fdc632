package com.pelverix.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.model.Result;
import com.pelverix.service.SettingService;

import java.util.HashMap;
import java.util.Map;

import app.api.ApiClient;

/**
 * The piracy check: the server is asked whether this package, signed with this certificate, is a
 * genuine build; true only when it says so, false when it can't be asked.
 */
public class AppCheckTask extends BaseTask<Boolean> {

    public AppCheckTask(Context context) {
        super(context);
    }

    @Override
    protected Object run() throws Exception {
        return check(getContext());
    }

    @Override
    protected boolean isShowLoading() {
        return false;
    }

    /**
     * The signature is read outside the try, so a failure there is thrown rather than turned into
     * false.
     */
    static boolean check(Context context) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        // Only the first signing certificate is hashed; a package with none sends an empty sign.
        params.put("sign", signatureMd5(context));
        params.put("versionCode", String.valueOf(SettingService.getVersionCode()));
        params.put("channelId", SupperApplication.getChannelName());
        params.put("idfa", SettingService.getIdfa());
        Result<Boolean> result;
        try {
            result = new ApiClient().post2(ApiClient.buildApiUrl("/Api/App/CheckLicense"), params,
                    new TypeToken<Result<Boolean>>() {}.getType());
        } catch (Exception e) {
            return false; // a check that fails (server unreachable, no valid reply) is a refused one
        }
        // The status is compared with CR and LF removed; a null or non-true returnJSON counts as
        // refused.
        return result != null && "1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))
                && Boolean.TRUE.equals(result.getReturnJSON());
    }

    /**
     * This is an MD5 of the certificate's character form, so builds signed with one key give the
     * same value.
     */
    private static String signatureMd5(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return info.signatures == null || info.signatures.length == 0 ? "" : MD5Util.toMd5(info.signatures[0].toCharsString());
    }
}
