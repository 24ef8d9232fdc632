/*
 * Robolectric tests of behaviour that screens inherit from SupperActivity, each run on a freshly
 * set-up VIPZoneActivity. They cover status-bar recolouring after a skin-changed event, the VIP
 * pay dialog's choice between top-up and buy, the input dialog's bundle, and the
 * insufficient-balance dialog's route to the recharge screen. Dialogs are read through
 * ShadowDialog's latest dialog, so each check has to follow the call that shows the dialog.
 */
package com.pelverix.base;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.Location;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.pelverix.R;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.service.SettingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.api.ApiServerBase;
import skin.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs every SupperActivity screen shares: skin recolouring, the VIP pay and top-up dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SupperActivityTest extends ApiServerBase {

    /**
     * Each call builds and fully sets up a new screen; the skin held by ServiceLocator is the only
     * state here that lasts beyond one screen.
     */
    private static VIPZoneActivity screen() {
        return Robolectric.buildActivity(VIPZoneActivity.class).setup().get();
    }

    private static void changeSkin(String skin) {
        // Changing the mode alone does not recolour the screen in this test. The SKIN_CHANGED
        // event sent through the default message sender reaches open screens, and idling the main
        // looper runs whatever it posted before the caller reads the colour.
        ServiceLocator.getInstance().changeMode(skin);
        BaseApplication.getDefaultMessageSender().sendEvent(new BaseEvent(Location.any, SettingService.EVENT_SKIN_CHANGED));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void skinChangeRecoloursTheStatusBarAndNightKeepsTheSkinItReplaced() {
        // Switching to day and then to the empty mode gives every run the same starting mode; the
        // finally block repeats this so later tests start from it too.
        ServiceLocator.getInstance().changeMode("day");
        ServiceLocator.getInstance().changeMode("");
        VIPZoneActivity activity = screen();
        // In that starting mode the status bar uses col_yy_1.
        assertEquals(activity.getColor(R.color.col_yy_1), activity.getWindow().getStatusBarColor());
        try {
            changeSkin("wb");
            assertEquals(Color.parseColor("#1C232C"), activity.getWindow().getStatusBarColor());
            // The colour set by wb is still expected after the switch to night.
            changeSkin("night");
            assertEquals(Color.parseColor("#1C232C"), activity.getWindow().getStatusBarColor());
        } finally {
            ServiceLocator.getInstance().changeMode("day");
            ServiceLocator.getInstance().changeMode("");
        }
    }

    @Test
    public void vipPayDialogOffersTopUpWhenBalanceAndVoucherAreBelowTheCheaperPrice() {
        VIPZoneActivity activity = screen();
        final boolean[] ok = {false};
        ProxyOnClickListener.DialogCallBack callBack = new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                ok[0] = true;
            }

            @Override
            public void onCancel(Bundle bundle) {
            }
        };
        // Top-up is offered while balance and voucher together are below the cheaper price. Here
        // 50 + 20 = 70 < 80, so the dialog shows top-up with 80 as the discount price; in the next
        // call 60 + 20 = 80 is not below 80, so that dialog buys.
        activity.showVipPayDialog(activity, "青山行记", 100, 80, 50, 20, callBack, null, null);
        Dialog topUp = ShadowDialog.getLatestDialog();
        assertEquals("充值", ((Button) topUp.findViewById(R.id.btn_dialog_vip_pay_ok)).getText().toString());
        assertEquals("80金币", ((TextView) topUp.findViewById(R.id.dialog_vip_pay_discount_price)).getText().toString());

        // Showing a second pay dialog on the same screen dismisses the first one.
        activity.showVipPayDialog(activity, "青山行记", 100, 80, 60, 20, callBack, null, null);
        Dialog buy = ShadowDialog.getLatestDialog();
        assertFalse("one pay dialog per screen", topUp.isShowing());
        Button pay = buy.findViewById(R.id.btn_dialog_vip_pay_ok);
        assertEquals("购买", pay.getText().toString());
        // Buy calls onOK and closes the dialog.
        pay.performClick();
        assertTrue(ok[0]);
        assertFalse(buy.isShowing());
    }

    @Test
    public void inputDialogWithoutABundleHandsTheTypedTextToTheCallback() {
        VIPZoneActivity activity = screen();
        final Bundle[] got = {null};
        // The bundle argument is null, yet onOK still gets a bundle, with the typed text under
        // et_content.
        SupperActivity.showInputDialog(activity, "昵称", "", "", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                got[0] = bundle;
            }

            @Override
            public void onCancel(Bundle bundle) {
            }
        });
        // The dialog_content view serves as the input field in this dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_content)).setText("青山");
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("青山", got[0].getString("et_content"));
    }

    @Test
    public void insufficientBalanceDialogOpensTheRechargeScreen() {
        VIPZoneActivity activity = screen();
        // OK starts R1Activity with the extra from set to VIPZoneActivity, the calling screen's
        // class name.
        activity.showInsufficientBalanceDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("余额不足是否前往充值？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(R1Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("VIPZoneActivity", next.getStringExtra("from"));
    }
}
