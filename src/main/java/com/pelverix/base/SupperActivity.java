/*
 * Base activity that the app's screens extend, layering window, skin, analytics, permission and
 * navigation behaviour over BaseActivity. onCreate sets the status-bar window flags before calling
 * super, then registers the global view with the skin ServiceLocator, runs the license check
 * outside debug mode, styles the action bar and colors the status bar; onDestroy undoes the
 * registration. Runtime permission requests made through requestPermissions come back through
 * onRequestPermissionsResult and are routed to the onPermissionsGranted and onPermissionsDenied
 * hooks. Static builders create skinned confirm, input, single-button and image dialogs. Retry and
 * empty views are each inflated once into a field and moved between parents on demand. The
 * startActivityForResult override stamps origin extras onto in-app intents, which
 * getPageTextFromIntent later reads back for statistics.
 */
package com.pelverix.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.AnimRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnClickListener;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.ui.dialog.LightAlertDialog;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.activity.BindMobileActivity;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.MainActivity;
import com.pelverix.activity.R1Activity;
import com.pelverix.activity.VIPZoneActivity;
import com.pelverix.core.ReaderStyle;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AppContast;
import com.pelverix.model.Book;
import com.pelverix.model.MsgLandModel;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatHelper;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.LicenseCheckTask;
import com.pelverix.task.LoginCheckTask;
import com.pelverix.util.KeyBoardManager;
import com.pelverix.util.UserManager;
import com.pelverix.util.SkinUtil;
import com.pelverix.util.PageStatUtil;
import com.pelverix.util.EventUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.pelverix.widget.jf.LayoutInflaterFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import channel.ChannelHelper;
import skin.ServiceLocator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 父 Activity
 */
public abstract class SupperActivity extends BaseActivity {

    public static final String RESULT_OK_KEY = "result_ok";

    /**
     * Request code that openAppSettings uses to launch the system details screen, so a subclass's
     * onActivityResult can tell when the user returns from it.
     */
    public static final int REQUEST_CODE_SETTINGS = 8369;

    public static final int REQUEST_CODE_EXTRA = 3261;

	/**
	 * Filled only in onRequestPermissionsResult: cleared on every result for
	 * PERMISSION_REQUEST_CODE, then holding exactly the permissions denied in that result. Results
	 * for other request codes leave it untouched.
	 */
	protected List<String> pendingPermissions = new ArrayList<>();
	/**
	 * Reset to false in onCreate and set to true in onDestroy. It is volatile so that code on
	 * another thread reads the latest lifecycle state before touching views.
	 */
	protected volatile boolean destroyed = false;

    /**
     * Stays null until initLayoutInflater runs. It is fetched through the getSystemService
     * override, so it carries the LayoutInflaterFactory installed there.
     */
    protected LayoutInflater layoutInflater = null;

    /**
     * dismissPopupWindow nulls this after dismissing it, so a non-null value means a window was
     * created and not yet released.
     */
    protected PopupWindow popupWindow = null;

    /**
     * Wraps the value in a fresh Bundle under "SER_DATA" and merges it with putExtras. Other
     * extras stay, but an earlier "SER_DATA" value is replaced. getSerializableData is the reader
     * for this key.
     */
    public static void putSerializableData(Intent intent, Serializable data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("SER_DATA", data);
        intent.putExtras(bundle);
    }

    /**
     * Returns null when the intent has no extras or no "SER_DATA" entry. The cast is unchecked, so
     * a mismatched T fails with ClassCastException at the caller's assignment, not here.
     */
    protected <T> T getSerializableData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.size() == 0) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T result = (T) bundle.getSerializable("SER_DATA");
        return result;
    }

    /**
     * Same lookup as getSerializableData, but for any key. It also returns null for an empty
     * extras bundle or a missing key.
     */
    protected <T> T getSerializableExtraByKey(String key) {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null || bundle.size() == 0) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T result = (T) bundle.getSerializable(key);
        return result;
    }

    @Override
    protected View inflateActionBarView() {
        // The layout root is cast to LinearLayout, so the action bar layout must keep a
        // LinearLayout root. When a subclass opts in via isStatusBarPadded, the top padding equals
        // the status bar height, because onCreate lets content draw beneath the bar.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_actionbar_new,null);
        LinearLayout linearLayout= (LinearLayout) view;
        if(EventUtil.isStatusBarColorSupported()&&isStatusBarPadded()) {
            linearLayout.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        return linearLayout;
    }

    public static void setupStatusBar(Activity activity) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // For opted-in activities on devices with status-bar color support, the translucent flags
        // are cleared and a stable fullscreen layout is requested. The content then extends under
        // the status bar while the window paints the bar background, and inflateActionBarView
        // supplies the matching top inset.
        Window window = getWindow();
        if(EventUtil.isStatusBarColorSupported()&&isStatusBarPadded()){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        super.onCreate(savedInstanceState);
        // 注册 View
        ServiceLocator.getInstance().attach(getGlobalView());
        setupStatusBar(this);
        // The license check runs only when AppContast reports a non-debug build; a failed check
        // ends in showPirateDialog.
        if(isNotDebugMode()){
            checkLicense();
        }
        // Cleared here as well as initialised, so an instance reused after onDestroy reports
        // itself live again.
        destroyed = false;
        // getActionBarMenu may be null for screens without a bar; setupActionBarMenu does nothing
        // in that case.
        setupActionBarMenu(getActionBarMenu(), this);
        PushAgent.getInstance(this).onAppStart();
        // Runs after the action bar is set up, so a subclass's getStatusBarColor override can
        // depend on state built in super.onCreate.
        applyStatusBarColor();
        // Passes the launching intent, so widget-originated launches are tagged before any
        // subclass reads the page text.
        handleWidgetIntent(getIntent());
    }

    /**
     * The only request code that onRequestPermissionsResult processes. Requests made with a
     * caller's own code, as in requestPermissionsWithRationale, reach only the super
     * implementation.
     */
    private static int PERMISSION_REQUEST_CODE = 999;

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if(requestCode==PERMISSION_REQUEST_CODE){
			pendingPermissions.clear();
			List<String> grantedList = new ArrayList<>();
			List<String> rationaleList = new ArrayList<>();
			List<String> deniedList = new ArrayList<>();
			// Each index pairs a permission with its grant result. For example, [CAMERA, STORAGE]
			// with [GRANTED, DENIED] and a rationale flag only on STORAGE gives granted [CAMERA],
			// denied [STORAGE] and rationale [STORAGE]. A denied permission missing from the
			// rationale list usually means the system will not prompt again, so openAppSettings is
			// the remaining route.
			for (int index = 0; index < permissions.length; index++) {
				boolean granted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
				if (granted) {
					grantedList.add(permissions[index]);
					continue;
				}
				deniedList.add(permissions[index]);
				String denyPermission = permissions[index];
				// The rationale list is filled when shouldShowRequestPermissionRationale
				// returns true for a denied permission.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, denyPermission)) {
					rationaleList.add(denyPermission);
				}
			}
			// Both hooks can fire for one result, the granted hook first. Each hook receives the
			// full requested array as its first argument alongside its own subset.
			String[] grantedListArray = grantedList.toArray(new String[grantedList.size()]);
			if (grantedListArray.length > 0) {
				onPermissionsGranted(permissions, grantedListArray);
			}
			if (deniedList.size() > 0) {
				this.pendingPermissions.addAll(deniedList);
				onPermissionsDenied(permissions, deniedList, rationaleList);
			}
		}
	}

	/**
	 * Builds a "package:" URI for this app and opens the system application-details screen; the
	 * return arrives with REQUEST_CODE_SETTINGS.
	 */
	protected final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }


    /**
     * 检查权限
     */
    protected boolean hasPermissions(String ... permissions){
        // Returns true below the runtime-permission API or for a null or empty argument. Otherwise
        // it counts granted permissions and requires every one: with 3 requested and 2 granted, 2
        // != 3 gives false.
        if(!EventUtil.isRuntimePermissionSupported()){
            return true;
        }
        if(permissions==null||permissions.length==0){
            return true;
        }
        int successCount = 0;
        int totalChecked = permissions.length;
        for (String item : permissions) {
            boolean hasPermission = ActivityCompat.checkSelfPermission(this, item) == PackageManager.PERMISSION_GRANTED;
            if(hasPermission){
                successCount = successCount+1;
            }
        }
        return successCount == totalChecked;
    }

    /**
     * 申请Android M以上的权限时需调用
     * @param permissions 要申请的权限
     */
    protected void requestPermissions(String... permissions){
        // Below M the method returns without calling either hook.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            List<String> needRequestList = new ArrayList<>();
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    needRequestList.add(permission);
                }
            }
            // When nothing is missing, onPermissionsGranted runs at once with the whole array in
            // both arguments, and no system dialog appears.
            if (needRequestList.size() <= 0) {
                onPermissionsGranted(permissions, permissions);
                return;
            }
            String[] needRequestArray = needRequestList.toArray(new String[needRequestList.size()]);
            // Only the missing permissions are requested, so the arrays in
            // onRequestPermissionsResult cover just that subset, not the caller's full list.
            ActivityCompat.requestPermissions(this, needRequestArray, PERMISSION_REQUEST_CODE);
        }
    }

	/**
	 * Empty hook for subclasses; called from requestPermissions when all are already held, and
	 * from onRequestPermissionsResult.
	 */
	protected void onPermissionsGranted(String[] permissions, String[] grantedPermissions){
    }
	/**
	 * Empty hook for subclasses. rationaleList is a subset of deniedList, and deniedList has
	 * already been copied into pendingPermissions.
	 */
	protected void onPermissionsDenied(String[] permissions, List<String> deniedList, List<String> rationaleList){
    }


    // 返回 true 时使用沉浸式状态栏，并为标题栏留出状态栏高度
	protected boolean isStatusBarPadded() {
		return false;
	}


	/**
	 * Instance shortcut for setImmersiveStatusBar on this activity.
	 */
	protected void setupImmersiveStatusBar() {
		setImmersiveStatusBar(this);
	}

	/**
	 * Does nothing unless isImmersiveSupported holds, which requires a navigation bar. The KITKAT
	 * check is there because IMMERSIVE_STICKY exists only from that level; the sticky flag lets a
	 * swipe show the hidden navigation bar briefly without clearing the mode.
	 */
	public static void setImmersiveStatusBar(Activity activity) {
		if (!isImmersiveSupported(activity)) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final Window window = activity.getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			winParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			window.setAttributes(winParams);
		}
	}

	/**
	 * Under the same navigation-bar guard, it resets the decor view's system UI flags to visible,
	 * which undoes setImmersiveStatusBar.
	 */
	public static void clearImmersiveStatusBar(Activity activity) {
		if (!isImmersiveSupported(activity)) {
			return;
		}

		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	}

    @Override
    public void executeEvent(BaseEvent event) {
        // Only SKIN_CHANGED is handled, and the work runs through postRunOnUi as a UITask. The
        // reading activity gets a fixed dark color when ReaderStyle.isNight() and black otherwise;
        // every other activity recomputes its color through applyStatusBarColor. The back ripple
        // is reset because its drawable id comes from the current skin.
        if(event.getWhat() == SettingService.SKIN_CHANGED){
            postRunOnUi(new UITask() {
                @Override
                public void run() {
                    if(EventUtil.isStatusBarColorSupported()) {
                        if (SupperActivity.this instanceof BookReadingActivityNew) {
                            getWindow().setStatusBarColor(ReaderStyle.isNight() ? 0xFF101418 : Color.BLACK);
                        } else {
                            applyStatusBarColor();
                        }
                        if (getActionBarMenu() != null) {
                            setBackClickRipple(getActionBarMenu().getLeftLayout());
                        }
                    }
                }
            });
        }
    }

    @Override
	protected void onDestroy() {
		// detach mirrors the attach in onCreate. The widget flag is cleared when any activity is
		// destroyed, not only the one launched from the widget.
		super.onDestroy();
        ServiceLocator.getInstance().detach(getGlobalView());
        destroyed = true;
        if(UserManager.isFromWidget()) {
            UserManager.setFromWidget(false);
        }
	}

    /**
     * Starts MainActivity only when it is not already visible, tagging the intent with
     * "start_from_url" = "notify".
     */
    protected void openMainActivity() {
        if (!MainActivity.isVisible()) {
            Intent intent = MainActivity.getStartIntent(SupperActivity.this);
            intent.putExtra("start_from_url", "notify");
            startActivity(intent);
        }
    }

    /**
     * Only the first permission's rationale state decides whether the explanation dialog appears,
     * so a call with an empty array throws ArrayIndexOutOfBoundsException. OK issues the request
     * and Cancel does nothing. Results come back with the caller's requestCode, which
     * onRequestPermissionsResult here processes only if it equals PERMISSION_REQUEST_CODE. Below M
     * nothing happens.
     */
    protected void requestPermissionsWithRationale(final int requestCode, String rationale, final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean rationaleRequired = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
            if (rationaleRequired) {
                showConfirmDialog(this, "提示", rationale, null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        ActivityCompat.requestPermissions(getSelfActivity(), permissions, requestCode);
                    }

                    @Override
                    public void onCancel(Bundle bundle) {

                    }
                }, "取消", "去授权");
                return;
            }
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }

    /**
     * Lets anonymous callbacks pass this activity where "this" would otherwise name the inner
     * object.
     */
    private Activity getSelfActivity() {
        return this;
    }

    /**
     * Single-permission check that treats every permission as granted below M.
     */
    protected boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * "Modify system settings" cannot be requested with requestPermissions; OK opens
     * ACTION_MANAGE_WRITE_SETTINGS for this package, so the caller must recheck in
     * onActivityResult using its requestCode.
     */
    public void requestWriteSettingsPermission(final int requestCode) {
        final String message = "语音功能必须要获取“允许修改系统设置”的权限才能正常使用，是否前往授权?";
        showConfirmDialog(this, "提示", message, null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                String pkg = "package:" + getPackageName();
                Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse(pkg));
                startActivityForResult(i, requestCode);
            }

            @Override
            public void onCancel(Bundle bundle) {

            }
        }, "取消", "去授权");
    }


    /**
     * When the menu has no icon resource (id <= 0), a white back arrow is installed with 15dp
     * horizontal and 11dp vertical padding. The title is always set to 18dp, so getTitleView must
     * not return null. The left area gets the skin ripple where status-bar colors are supported,
     * and the state-list background otherwise.
     */
    public static void setupActionBarMenu(ActionBarMenu actionBarMenu, Context context) {
        if (actionBarMenu != null) {
            int iconResId = actionBarMenu.getIcon();
            if (iconResId <= 0) {
                ImageView iconView = actionBarMenu.getIconView();
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.back_arrow_ffffff);
                    int dp11 = ScreenUtil.dip2px(context, 11);
                    int dp15 = ScreenUtil.dip2px(context, 15);
                    iconView.setPadding(dp15, dp11, dp15, dp11);
                }
            }
            TextView titleView = actionBarMenu.getTitleView();
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            if (EventUtil.isStatusBarColorSupported()) {
                setBackClickRipple(actionBarMenu.getLeftLayout());
            } else {
                actionBarMenu.getLeftLayout().setBackgroundResource(R.drawable.sl_back_bg);
            }
        }
    }

    /**
     * Switches to the reading screen's back icon at 7×13dp with a 15dp left margin and no padding,
     * and shrinks the title to 15dp. The params cast requires the icon's parent to be a
     * LinearLayout.
     */
    public void setReadBackButton() {
        ActionBarMenu actionBarMenu = getActionBarMenu();
        if (actionBarMenu != null) {
            ImageView imageView = actionBarMenu.getIconView();
            if (imageView != null) {
                int width = ScreenUtil.dip2px(this, 7);
                int height = ScreenUtil.dip2px(this, 13);
                int dp15 = ScreenUtil.dip2px(this, 15);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                params.width = width;
                params.height = height;
                params.setMargins(dp15, 0, 0, 0);
                imageView.setImageResource(R.drawable.back_for_read);
                imageView.setPadding(0, 0, 0, 0);
                imageView.setLayoutParams(params);
                TextView textView = actionBarMenu.getTitleView();
                if (textView != null) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
            }
        }
    }

    /**
     * The drawable id depends on the current skin, which is why executeEvent calls this again
     * after SKIN_CHANGED.
     */
    public static void setBackClickRipple(View action){
        action.setBackgroundResource(SkinUtil.getBackRippleResId());
    }

    public void setViewBackground(View action,int resId){
        action.setBackgroundResource(resId);
    }

    /**
     * Default true, making onResume force portrait; subclasses that rotate return false.
     */
    protected boolean isPortraitOnly() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is set only when it differs, so an already-portrait activity gets no
        // redundant request.
        if (isPortraitOnly() && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The page name is the simple class name, and onPause must end the page under the same
        // name for the analytics pairing to match.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        PageStatUtil.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        PageStatUtil.onPause(this);

    }

    protected void initLayoutInflater() {
        if (layoutInflater == null) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * A showing window is dismissed; either way the field is reset to null.
     */
    protected void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    protected void showSoftInput(EditText view) {
        KeyBoardManager.getInstance(this).showSoftInput(view);
    }

    protected void hideSoftInput(final IBinder windowToken) {
        KeyBoardManager.getInstance(this).hideSoftInputFromWindow(windowToken);
    }

    // 刷新书架事件
    protected final void sendBookShelfEvent() {
        // Sends REFRESH_BOOK_SHELF to the location registered for BookShelfFragment.
        sendEvent(new BaseEvent(findLocation(BookShelfFragment.class), SettingService.REFRESH_BOOK_SHELF));
    }
    /**
     * The same refresh event with an extra "groupId" holding the id as text, e.g. 7 becomes "7".
     * Being static, it sends through the application's default message sender instead of an
     * activity.
     */
    public static void sendGroupEvent(int id) {
        BaseEvent event = new BaseEvent(findLocation(BookShelfFragment.class), SettingService.REFRESH_BOOK_SHELF);
        HashMap<String, String> extra = new HashMap<>();
        extra.put("groupId", String.valueOf(id));
        event.setExtra(extra);
        BaseApplication.getDefaultMessageSender().sendEvent(event);
    }
    public static String getChannel(Context context) {
        return ChannelHelper.getChannel();
    }

    /**
     * btnText is ordered [cancel, ok]: ("取消", "去授权") labels Cancel 取消 and OK 去授权, and a single
     * value changes only the Cancel label. A "canceled" boolean in the bundle sets both back-key
     * and outside-touch cancelling; without it the dialog defaults apply. The inflated view
     * replaces the window content after show(), because the dialog builds its own content on first
     * show.
     */
    public static void showConfirmDialog(Activity activity, String title, String contentMessage, Bundle bundle, ProxyOnClickListener.DialogCallBack dialogCallBack, String... btnText) {
        final AlertDialog alertDialog = LightAlertDialog.create(activity);
        String btnOK = "确定";
        String btnNO = "取消";
        if (btnText != null && btnText.length > 0) {
            btnNO = btnText[0];
            if (btnText.length >=2 ) {
                btnOK = btnText[1];
            }
        }
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_skin, null);
        alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
        if (bundle != null && bundle.containsKey("canceled")) {
            boolean canceled = bundle.getBoolean("canceled");
            alertDialog.setCanceledOnTouchOutside(canceled);
            alertDialog.setCancelable(canceled);
        }
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);

        Button okBtn = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title);
        TextView textView = (TextView) view.findViewById(R.id.dialog_content);
        okBtn.setText(btnOK);
        cancelBtn.setText(btnNO);
        // An empty title hides the title view entirely, so the message sits at the top.
        if (StringUtil.isNotEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        textView.setText(contentMessage);
        // ProxyOnClickListener receives 1 for OK and 0 for Cancel, together with the dialog, the
        // caller's bundle and callback.
        okBtn.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 1, bundle,alertDialog));
        cancelBtn.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 0, bundle,alertDialog));

        // Only the first color of the skin array is applied to both buttons.
        int skinColorPress[] = SkinUtil.getButtonTextColors(activity);
        okBtn.setTextColor(skinColorPress[0]);
        cancelBtn.setTextColor(skinColorPress[0]);

    }

    /**
     * Button labels follow the same [cancel, ok] order as showConfirmDialog. Unlike that dialog,
     * the title is always set, even when empty, and the hint is set only for non-empty tips.
     */
    public static void showInputDialog(final Activity activity, String title, String tips, String content, Bundle bundle, ProxyOnClickListener.DialogCallBack dialogCallBack, String... btnText) {
        final AlertDialog alertDialog = LightAlertDialog.create(activity);
        String btnOK = "确定";
        String btnNO = "取消";
        if (btnText != null && btnText.length > 0) {
            btnNO = btnText[0];
            if (btnText.length >=2 ) {
                btnOK = btnText[1];
            }
        }
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_skin_input, null);
        final Button okBtn = (Button) view.findViewById(R.id.dialog_ok);
        Button cancelBtn = (Button) view.findViewById(R.id.dialog_cancel);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title);
        final EditText editText = (EditText) view.findViewById(R.id.dialog_content);
        alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin_input, null));
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);

        okBtn.setText(btnOK);
        cancelBtn.setText(btnNO);
        titleTextView.setText(title);
        if (StringUtil.isNotEmpty(tips)) {
            editText.setHint(tips);
        }
        // Prefilled text gets the cursor placed at its end; a failure there is printed and the
        // dialog still opens.
        if (StringUtil.isNotEmpty(content)) {
            try {
                editText.setText(content);
                editText.setSelection(editText.getText().length());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // The typed text is added under "et_content" to the caller's bundle, or to a new one that
        // the callback receives when the caller passed none.
        okBtn.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 1, bundle == null ? new Bundle() : bundle,alertDialog){
            @Override
            public void onClick(View v) {
                Bundle tempBundle=getParams();
                tempBundle.putString("et_content", editText.getText().toString());
                super.onClick(v);
            }
        });
        // Cancel passes the caller's bundle unchanged, which may be null, unlike OK which always
        // supplies one.
        cancelBtn.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 0, bundle,alertDialog));

        int skinColorPress[] = SkinUtil.getButtonTextColors(activity);
        okBtn.setTextColor(skinColorPress[0]);
        cancelBtn.setTextColor(skinColorPress[0]);

    }

    /**
     * A null or empty label becomes "确定". The Cancel button is INVISIBLE rather than GONE, so it
     * keeps its space in the layout. The callback is tied to dismissal, not to the button, so it
     * also runs on back or outside-touch cancelling. The dialog is returned so the caller can
     * adjust it, as showPirateDialog does.
     */
    public static AlertDialog showSingleButtonDialog(final Activity activity, String title, String contentMessage, String singleBtnText, ProxyOnDismissListener.DialogCloseCallBack dialogCallBack, Bundle bundle) {
        singleBtnText = StringUtil.isEmpty(singleBtnText) ? "确定" : singleBtnText;
        final AlertDialog alertDialog = LightAlertDialog.create(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_skin, null);
        alertDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_skin, null));
        alertDialog.show();
        alertDialog.getWindow().setContentView(view);

        Button btnOK = (Button) view.findViewById(R.id.dialog_ok);
        Button btnCancel=(Button) view.findViewById(R.id.dialog_cancel);
        btnCancel.setVisibility(View.INVISIBLE);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title);
        TextView textView = (TextView) view.findViewById(R.id.dialog_content);
        btnOK.setText("　　" + singleBtnText);
        if (StringUtil.isNotEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        textView.setText(contentMessage);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.setOnDismissListener(new ProxyOnDismissListener(activity, dialogCallBack, bundle));

        btnOK.setTextColor(SkinUtil.getButtonTextColors(activity)[0]);
        return alertDialog;
    }

    /**
     * Holds at most one payment dialog per activity; showVipPayDialog dismisses the previous one
     * before creating another.
     */
    AlertDialog vipPayDialog=null;

    /**
     * The pay button reads "充值" when amount + voucher is below the cheaper of the two prices. For
     * example, with a price of 100, a VIP price of 80, a balance of 50 and a voucher of 20, 70 <
     * 80 switches the label. Both labels still call callBack.onOK, so the caller decides what OK
     * means from its own state.
     */
    public void showVipPayDialog(final Activity activity, String bookName, int bookPrice, int vipPrice, int amount
            , int voucher, final ProxyOnClickListener.DialogCallBack callBack, final Bundle bundle, Book book){
        if (vipPayDialog != null) {
            vipPayDialog.dismiss();
        }
        vipPayDialog = LightAlertDialog.create(activity);
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_vip_pay, null);
        vipPayDialog.setView(activity.getLayoutInflater().inflate(R.layout.dialog_vip_pay, null));


        TextView tvBookName=(TextView) view.findViewById(R.id.dialog_vip_pay_title);
        TextView tvBookPrice=(TextView) view.findViewById(R.id.dialog_vip_pay_price);
        TextView tvLine=(TextView) view.findViewById(R.id.dialog_vip_pay_price_cut_line);
        TextView tvBalance=(TextView) view.findViewById(R.id.dialog_vip_pay_balance);
        TextView tvVipPrice = (TextView) view.findViewById(R.id.dialog_vip_pay_discount_price);
        LinearLayout layoutVipPrice = (LinearLayout) view.findViewById(R.id.dialog_vip_pay_vip_price_layout);

        TextView tvVipMsg =  (TextView)view.findViewById(R.id.dialog_vip_pay_vip_msg);
        // The VIP hint text is set only for a VIP book; otherwise the layout's own text remains.
        if(book!=null&&book.isVip()){
            tvVipMsg.setText("(" + "开通vip免费阅读" + ")");
        }

        Button btnPay= (Button)view.findViewById(R.id.btn_dialog_vip_pay_ok);
        if((amount+voucher)<Math.min(bookPrice, vipPrice)){
            btnPay.setText("充值");
        }
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipPayDialog != null) {
                    vipPayDialog.dismiss();
                }
                callBack.onOK(bundle);
            }
        });

        Button btnEsc=(Button)view.findViewById(R.id.btn_dialog_vip_pay_esc);
        btnEsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipPayDialog != null) {
                    vipPayDialog.dismiss();
                }
                callBack.onCancel(bundle);
            }
        });

        // Tapping the VIP hint dismisses the dialog and opens the VIP zone without notifying the
        // callback.
        tvVipMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipPayDialog != null) {
                    vipPayDialog.dismiss();
                }
                activity.startActivity(VIPZoneActivity.getStartIntent(activity));
            }
        });

        vipPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        tvBookName.setText(bookName);
        // "%s" with an int formats through String.valueOf, e.g. 100 gives "100金币".
        tvBookPrice.setText(String.format("%s金币",bookPrice));
        tvBalance.setText(String.format(Locale.getDefault()
                ,"%d金币    %d代金券",amount,voucher));

        // Equal prices mean there is no discount: the VIP hint shows, and the strike-through line
        // and VIP price row are hidden. Otherwise the original price is greyed, struck through and
        // followed by the VIP price.
        if(vipPrice==bookPrice){
            tvVipMsg.setVisibility(View.VISIBLE);
            tvLine.setVisibility(View.GONE);
            tvBookPrice.setTextColor(Color.parseColor("#949494"));

            layoutVipPrice.setVisibility(View.GONE);
        }else {
            tvVipMsg.setVisibility(View.GONE);
            tvLine.setVisibility(View.VISIBLE);
            tvBookPrice.setTextColor(Color.parseColor("#d8d8d8"));

            layoutVipPrice.setVisibility(View.VISIBLE);
            tvVipPrice.setText(String.format("%s金币",vipPrice));
        }

        // The view replaces the window content after show(), as in the other dialogs.
        vipPayDialog.show();
        vipPayDialog.getWindow().setContentView(view);
    }


    /**
     * Stretches the left area and title to the full bar width and centers the title text; it does
     * nothing without an action bar.
     */
    protected void adjustActionBarLayout() {
        if(getActionBarMenu() != null) {
            LinearLayout leftLayout = getActionBarMenu().getLeftLayout();
            ViewGroup.LayoutParams leftLP = leftLayout.getLayoutParams();
            leftLP.width = LayoutParams.MATCH_PARENT;
            leftLayout.setLayoutParams(leftLP);

            TextView titleTextView = getActionBarMenu().getTitleView();
            titleTextView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams titleLP = titleTextView.getLayoutParams();
            titleLP.width = LayoutParams.MATCH_PARENT;
            titleTextView.setLayoutParams(titleLP);
        }
    }

    protected boolean isNotDebugMode() {
        return !AppContast.isDebugModel();
    }

    /**
     * The task's result is a Boolean verdict. checkLicenseResult calls super.onSuccess first so
     * the task's own handling still runs, then shows showPirateDialog when the verdict is false.
     */
    private void checkLicense() {
        new LicenseCheckTask(this) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                checkLicenseResult((Boolean) t);
            }

            protected void checkLicenseResult(Boolean correct)
                    throws Exception {
                super.onSuccess(correct);
                if (!correct) {
                    showPirateDialog(getSelfActivity());
                }
            }
        }.execute();
    }

    /**
     * Built on showSingleButtonDialog, so any dismissal, including the button labelled 退出, calls
     * exit(). setCancelable(false) blocks the back key.
     */
    public static void showPirateDialog(Activity activity) {
        final String msgPre = "你当前使用的是盗版App,请支持正版";
        String msg=msgPre + "。" + "\n" + "官方下载地址：" + "\n"+"www.bookapp.example"+"";
        AlertDialog alertDialog= showSingleButtonDialog(activity, "提示", msg, "退出", new ProxyOnDismissListener.DialogCloseCallBack() {
            @Override
            public void onDismiss(Context context, Bundle bundle) {
                exit();
            }
        }, null);
        if(alertDialog!=null){
            alertDialog.setCancelable(false);
        }
    }

    /**
     * OK opens R1Activity, built from the application context and passing this activity's simple
     * class name.
     */
    protected void showInsufficientBalanceDialog(){
        showConfirmDialog(this, "温馨提示",
                "余额不足是否前往充值？",
                null, new ProxyOnClickListener.DialogCallBack() {
                    @Override
                    public void onOK(Bundle bundle) {
                        startActivity(R1Activity.getStartIntent(SupperApplication.getInstance(), SupperActivity.this.getClass().getSimpleName()));
                    }

                    @Override
                    public void onCancel(Bundle bundle) {

                    }
                }, "取消", "去充值");
    }

    protected TextView createActionBarTitle(String title, int size) {
        return createTitleView(title, size, this);
    }

    /**
     * Only on devices with status-bar color support. Night mode removes the top inset and makes
     * the content and status bar transparent. Day mode restores the status-bar-height padding, the
     * skin color and EventUtil's status bar color.
     */
    public final void setNightModeBackground(boolean night){
        if(EventUtil.isStatusBarColorSupported()) {
            View globalView = getGlobalView();
            if (night) {
                globalView.setPadding(0, 0, 0, 0);
                globalView.setBackgroundColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                globalView.setPadding(0, getStatusBarHeight(), 0, 0);
                globalView.setBackgroundColor(SkinUtil.getSkinColor());
                getWindow().setStatusBarColor(EventUtil.getStatusBarColor(true));
            }
        }
    }


    /**
     * The layout root is cast to TextView, so menu_edit_book_list must be a bare TextView. Height
     * is 6 × 5dp = 30dp and the right margin is 10dp. The tag records the same color resource and
     * attribute just applied.
     */
    public static TextView createTitleView(String title, int size, Activity activity) {
        TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.menu_edit_book_list, null);
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        int dp5 = ScreenUtil.dip2px(activity, 5);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dp5 * 6);
        layoutParams.rightMargin = 2 * dp5;
        textView.setLayoutParams(layoutParams);
        int textColor = activity.getResources().getColor(R.color.skin_action_bar_title_col);
        textView.setTextColor(textColor);
        textView.setTag("skin:skin_action_bar_title_col:textColor");
        return textView;
    }

    /**
     * A 40dp square with a fifth of its size as padding: at 3× density, 120px gives 24px of
     * padding. The skin is applied through ServiceLocator before the icon color filter is set.
     */
    public static ImageView createActionBarIcon(Activity activity, int resId) {
        ImageView imageView = new ImageView(activity);
        int dpSize = 40;
        int height = ScreenUtil.dip2px(activity, dpSize);
        int padding = height / 5;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height, height + 1 - 1);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(resId);
        ServiceLocator.getInstance().applySkin(imageView);
        int tintColor = activity.getResources().getColor(R.color.skin_action_bar_icon_col);
        imageView.setColorFilter(tintColor);
        imageView.setTag("skin:skin_action_bar_icon_col:tint");
        return imageView;
    }

    /**
     * Same 40dp square as createActionBarIcon, but with a fixed 11dp padding and the title color
     * instead of the icon color.
     */
    public static ImageView createActionBarTitleIcon(Activity activity, int resId) {
        ImageView imageView = new ImageView(activity);
        int dpSize = 40;
        int height = ScreenUtil.dip2px(activity, dpSize);
        int padding = ScreenUtil.dip2px(activity, 11);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height, height);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(resId);
        int tintColor = activity.getResources().getColor(R.color.skin_action_bar_title_col);
        imageView.setColorFilter(tintColor);
        imageView.setTag("skin:skin_action_bar_title_col:tint");
        return imageView;
    }

    /**
     * Collect icon built like createActionBarIcon from this activity, with the icon color tint.
     */
    protected ImageView createBookCollectIcon() {
        ImageView imageView = new ImageView(this);
        int dpSize = 40;
        int height = ScreenUtil.dip2px(this, dpSize);
        int padding = height / 5;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height, height + 1 - 1);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.ic_book_collect);
        int tintColor = getResources().getColor(R.color.skin_action_bar_icon_col);
        imageView.setColorFilter(tintColor);
        imageView.setTag("skin:skin_action_bar_icon_col:tint");
        return imageView;
    }

    /**
     * Share icon with a fixed 10dp padding inside a 40dp square.
     */
    protected ImageView createShareIcon() {
        ImageView imageView = new ImageView(this);
        int dpSize = 40;
        int height = ScreenUtil.dip2px(this, dpSize);
        int padding = ScreenUtil.dip2px(this, 10);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height, height);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.icon_share_web);
        int tintColor = getResources().getColor(R.color.skin_action_bar_icon_col);
        imageView.setColorFilter(tintColor);
        imageView.setTag("skin:skin_action_bar_icon_col:tint");
        return imageView;
    }
    /**
     * The only icon at 41dp with FIT_CENTER. No color filter is set here; only the tint tag is
     * attached.
     */
    protected ImageView createSearchIcon() {
        ImageView imageView = new ImageView(this);
        int dpSize = 41;
        int height = ScreenUtil.dip2px(this, dpSize);
        int padding = ScreenUtil.dip2px(this, 10);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(height, height);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.shelf_search);
        imageView.setTag("skin:skin_action_bar_title_col:tint");
        return imageView;
    }



    /**
     * A stroke is added only for a positive border width. Stroke and fill colors come from the
     * current skin at call time, so a later skin change does not update an already created
     * drawable.
     */
    protected Drawable createRoundedBackground(float radius, int borderWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, SkinUtil.getStrokeColor());
        }
        drawable.setColor(SkinUtil.getFillColor());
        return drawable;
    }

    /**
     * Same shape as createRoundedBackground, with caller-supplied colors in place of skin colors.
     */
    protected Drawable createRoundedBackgroundWithColor(float radius, int fillColor, int borderWidth, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        drawable.setColor(fillColor);
        return drawable;
    }


    /**
     * overridePendingTransition must follow the start call directly to apply to this transition;
     * its first argument is the platform's enter animation.
     */
    public void startActivityWithAnim(Intent finalIntent, @AnimRes int exitAnim, @AnimRes int enterAnim) {
        startActivity(finalIntent);
        overridePendingTransition(exitAnim, enterAnim);
    }

    /**
     * Same ordering rule after finish(): the override must come straight after it.
     */
    public void finishWithAnim(@AnimRes int exitAnim, @AnimRes int enterAnim){
        finish();
        overridePendingTransition(exitAnim, enterAnim);
    }

    /**
     * One shared retry view per activity. A View can have only one parent, so prepareErrorView
     * detaches it before every re-add; the fields are volatile for readers off the main thread.
     */
    private volatile View retryView;
    private volatile TextView retryErrorMsgView;
    private volatile View retryButton;
    private View emptyView = null;
    /**
     * Returns false for a null view or parent. A non-null handler takes over placement entirely;
     * otherwise a LinearLayout gets the view at index 0 and any other group appends it. This
     * method places the given view, not the shared retryView.
     */
    public final boolean addRetryView(ViewGroup parentLayout, View view,
                                Exception e,AddRetryViewHandler addRetryViewHandler) {
        if(view==null||parentLayout==null){
            return false;
        }
        if (addRetryViewHandler != null) {
            return addRetryViewHandler.addRetryView(parentLayout, view, e);
        }else{
            if (parentLayout instanceof LinearLayout) {
                parentLayout.addView(view, 0,
                        new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                parentLayout.addView(view,
                        new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            return true;
        }
    }

    /**
     * Throws unless an action bar menu exists. The view is inserted at index 1 of the global view,
     * which must be a LinearLayout.
     */
    public final void showRetryView(Exception e) {
        ActionBarMenu actionBarMenu = getActionBarMenu();
        if (actionBarMenu == null) {
            throw new IllegalStateException("Must be built on ActionBarMenu.");
        }
        prepareErrorView(e);
        ((LinearLayout) mGlobalView).addView(retryView, 1, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final boolean addErrorView(ViewGroup parentLayout, Exception e) {
        return addErrorViewAt(parentLayout, e, 0);
    }

    /**
     * The index applies only to a LinearLayout; RelativeLayout and other groups append the view.
     * The method always returns true.
     */
    public final boolean addErrorViewAt(ViewGroup parentLayout, Exception e, int index) {
        prepareErrorView(e);
        if (parentLayout instanceof LinearLayout) {
            parentLayout.addView(retryView, index, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (parentLayout instanceof RelativeLayout) {
            parentLayout.addView(retryView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            parentLayout.addView(retryView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        return true;
    }

    /**
     * Detaching first avoids the IllegalStateException that addView raises for a view that already
     * has a parent. Creation follows lazily, then the message is refreshed.
     */
    private void prepareErrorView(Exception e) {
        if (retryView != null && retryView.getParent() != null) {
            removeRetryView();
        }
        if (retryView == null) {
            getRetryView();
        }
        updateErrorMessage(e);
    }

    public final void removeRetryView() {
        if (retryView != null) {
            ViewGroup tempParentLayout = (ViewGroup) retryView.getParent();
            if (tempParentLayout != null) {
                tempParentLayout.removeView(retryView);
            }
        }
    }

    /**
     * True when the view was never created or has no parent.
     */
    public final boolean isRetryViewDetached() {
        if (retryView == null) {
            return true;
        }
        ViewGroup tempParentLayout = (ViewGroup) retryView.getParent();
        if (tempParentLayout == null) {
            return true;
        }
        return false;
    }

    private void hideRetryButton(){
        if(this.retryButton!=null){
            this.retryButton.setVisibility(View.GONE);
        }
    }

    private void showRetryButton(){
        if(this.retryButton!=null){
            this.retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The view is inflated once, and later calls only force it visible. A retry tap detaches the
     * view and then calls onRetry; any exception is printed so a failing retry does not crash the
     * click handler.
     */
    protected View getRetryView() {
        if (retryView == null) {
            retryView = LayoutInflater.from(getSelfActivity())
                    .inflate(R.layout.layout_error_on_retry_view, null);
            retryButton = retryView.findViewById(R.id.layout_error_on_retry_view_btn_ok);
            retryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        removeRetryView();
                        onRetry();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            retryErrorMsgView = (TextView) retryView
                    .findViewById(R.id.layout_error_on_retry_view_err_msg);
        }
        if (retryView.getVisibility() != View.VISIBLE) {
            retryView.setVisibility(View.VISIBLE);
        }
        return retryView;
    }

    /**
     * Creates the retry view if needed without attaching it, so setErrorMessage can work before it
     * is shown.
     */
    public final View ensureRetryView(){
        if(this.retryView==null){
            getRetryView();
        }
        return this.retryView;
    }

    /**
     * Empty hook for subclasses, called after the retry view has already been removed.
     */
    protected void onRetry() {}

    /**
     * Does nothing until the retry view has been inflated.
     */
    public final void setErrorMessage(String msg) {
        if (retryErrorMsgView != null) {
            retryErrorMsgView.setText(msg);
        }
    }

    /**
     * The exception is not inspected; the message depends only on network availability, with the
     * "no connection" text taking precedence.
     */
    private void updateErrorMessage(Exception e) {
        if (retryErrorMsgView == null) {
            return;
        }
        if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
            String msg="网络无法连接";
            setErrorMessage(msg);
            return;
        }
        String msg="加载失败，请稍后再试！";
        setErrorMessage(msg);
    }

	/**
	 * Throws without an action bar menu. The view is added at index 1 of the global LinearLayout
	 * only when detached, so a view attached to another parent stays there.
	 */
	public final void addEmptyView() {
		ActionBarMenu actionBarMenu = getActionBarMenu();

		if (actionBarMenu == null) {
			throw new IllegalStateException("Must be built on ActionBarMenu.");
		}

		if (emptyView == null || emptyView.getParent() == null) {
            if(emptyView == null){
                getEmptyView();
            }
			((LinearLayout) mGlobalView).addView(emptyView, 1, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
		}
	}

    /**
     * Returns false when the empty view already has a parent, leaving it where it is.
     */
    public final boolean addEmptyViewAt(LinearLayout layout, int index) {
        if(emptyView!=null&&emptyView.getParent()!=null) {
            return false;
        }
        if(emptyView==null){
            getEmptyView();
        }
        layout.addView(emptyView, index, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Same already-attached guard. A LinearLayout gets the view at index 0, and other groups
     * append it.
     */
    public final boolean addEmptyViewToGroup(ViewGroup group) {
        if (emptyView != null && emptyView.getParent() != null) {
            return false;
        }
        if (emptyView == null) {
            getEmptyView();
        }
        if (group instanceof LinearLayout) {
            group.addView(emptyView, 0, new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else if (group instanceof RelativeLayout) {
            group.addView(emptyView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        } else {
            group.addView(emptyView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
        return true;
    }

	public final void removeEmptyView() {
		if (emptyView != null) {
			ViewGroup layout = (ViewGroup) emptyView.getParent();
			if (layout != null) {
				layout.removeView(emptyView);
			}
		}
	}

    /**
     * Sets both texts without changing visibility, so a view hidden by setEmptyViewContent stays
     * hidden.
     */
    protected View setEmptyViewMessage(String msg, String btnText) {
        if(emptyView==null){
            getEmptyView();
        }
        TextView tvmsg = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
        TextView tv_with_out_data_desc = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);
        tvmsg.setText(msg);
        tv_with_out_data_desc.setText(btnText);
        return emptyView;
    }

    /**
     * An empty message or button text hides that view, and a non-empty one shows it again. Dark
     * colors apply only when changeBg is true and the current skin is "night"; every other
     * combination, including night with changeBg false, gets the white background and day colors.
     * getCurrentSkin must not return null.
     */
    protected View setEmptyViewContent(final int icon, String msg, String btnText, final boolean changeBg) {

		if (emptyView == null) {
			getEmptyView();
		}

        LinearLayout tv_without_content = (LinearLayout) emptyView.findViewById(R.id.tv_without_root_layout);
        ImageView tv_without_data_img = (ImageView) emptyView.findViewById(R.id.tv_without_data_img);
		TextView tv_without_data_msg = (TextView) emptyView.findViewById(R.id.tv_without_data_msg);
		TextView tv_with_out_data_desc = (TextView) emptyView.findViewById(R.id.tv_with_out_data_desc);

        tv_without_data_img.setImageResource(icon);

		if (StringUtil.isEmpty(msg)) {
			tv_without_data_msg.setVisibility(View.GONE);
		} else {
            tv_without_data_msg.setVisibility(View.VISIBLE);
			tv_without_data_msg.setText(msg);
		}

		if (StringUtil.isEmpty(btnText)) {
			tv_with_out_data_desc.setVisibility(View.GONE);
		} else {
            tv_with_out_data_desc.setVisibility(View.VISIBLE);
			tv_with_out_data_desc.setText(btnText);
		}
        String theme = ServiceLocator.getInstance().getCurrentSkin();
        boolean isNight=theme.equals("night");
        if(changeBg &&isNight) {
            tv_without_content.setBackgroundColor(getResources().getColor(R.color.col_101418));
            int mNightColor = getResources().getColor(R.color.col_1c232c);

            tv_without_data_msg.setTextColor(mNightColor);
            tv_with_out_data_desc.setTextColor(mNightColor);

        }else {
            tv_without_content.setBackgroundColor(getResources().getColor(R.color.white));
            int mDayColor = getResources().getColor(R.color.col_a8cdff);
            tv_without_data_msg.setTextColor(mDayColor);
            tv_with_out_data_desc.setTextColor(mDayColor);
        }
		return emptyView;
	}

    /**
     * Lazy singleton getter: it inflates on first call and returns the same view afterwards.
     */
    protected View getEmptyView() {
        if(emptyView != null){
            return this.emptyView;
        }
        emptyView = LayoutInflater.from(this).inflate(R.layout.layout_with_out_data, null);
        return emptyView;
    }

    /**
     * context must be an Activity because of the cast. The dialog fills the screen with a
     * translucent backdrop and cannot be cancelled, so only its two targets close it. Tapping the
     * image reports 1 and the close icon reports 0, both with bundle4Click.
     */
    public static AlertDialog showActivityDialog(Context context, Bitmap bitmap,
                                                 String extraName, final ProxyOnClickListener.DialogCallBack dialogCallBack,final Bundle bundle4Click) {
        final AlertDialog alertDialog = LightAlertDialog.create(context);
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_skin_huo_dong, null);

        alertDialog.setView(((Activity) context).getLayoutInflater().inflate(R.layout.dialog_skin_huo_dong, null));
        alertDialog.show();
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setContentView(view);

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.width = SupperApplication.getScreenWidth();
        params.height = SupperApplication.getScreenHeight();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.trans_black_50)));
        alertDialog.getWindow().setAttributes(params);

        ImageView closeBtn = (ImageView) view.findViewById(R.id.dialog_close_imageView);
        final ImageView imageView = (ImageView) view.findViewById(R.id.dialog_imageView);

        imageView.setImageBitmap(bitmap);
        // Posted because the width is 0 before layout; the height becomes 1.5 × width, so 600px
        // gives 900px.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                int width = imageView.getWidth();
                int height = Math.round(width * 1.5f);
                ImageUtil.setLayoutParamsByPX(imageView, width, height);
            }
        });

        imageView.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 1, bundle4Click,alertDialog));
        closeBtn.setOnClickListener(new ProxyOnClickListener(dialogCallBack, 0, bundle4Click,alertDialog));

        return alertDialog;
    }

    /**
     * Reads the platform "status_bar_height" dimension and returns 0 when the resource is not
     * found.
     */
    protected int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            statusBarHeight = getResources().getDimensionPixelOffset(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * A non-transparent value from getStatusBarColor wins. Transparent means the color is derived
     * from the skin, and under "night" the previous skin's color is used. The named skins have
     * dedicated colors, an empty skin name gets col_yy_1, and anything else uses the skin color.
     * Any exception is printed, leaving the bar as it was.
     */
    protected void applyStatusBarColor() {
        if(!EventUtil.isStatusBarColorSupported()){
            return;
        }
        int color=getStatusBarColor();
        if(color == Color.TRANSPARENT){
            try {
                String theme = ServiceLocator.getInstance().getCurrentSkin();
                if ("night".equals(theme)) {
                    theme = ServiceLocator.getInstance().getPreviousSkin();
                }
                if ("wb".equals(theme)) {
                  getWindow().setStatusBarColor(EventUtil.getWbStatusBarColor());
                } else if ("grain".equals(theme)) {
                    getWindow().setStatusBarColor(EventUtil.getGrainStatusBarColor());
                } else if ("orange".equals(theme)) {
                    getWindow().setStatusBarColor(EventUtil.getOrangeStatusBarColor());
                } else if("".equals(theme)){
                    getWindow().setStatusBarColor(getResources().getColor(R.color.col_yy_1));
                } else {
                    getWindow().setStatusBarColor(SkinUtil.getSkinColor());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Default hook. Returning TRANSPARENT selects the skin-derived path in applyStatusBarColor, so
     * a literally transparent bar cannot be requested through it.
     */
    @ColorInt
    protected int getStatusBarColor(){
        return Color.TRANSPARENT;
    }

    @Override
    protected void onNetworkStateChanged(NetWorkEvent netWorkEvent) {
        // 网络可用且配置为空时重新加载
        if (StringUtil.isEmpty(SettingService.getCachedConfig()) && netWorkEvent.isAvailable()) {
            SettingService.loadConfig();
        }
    }

    /**
     * False below ICS; otherwise whether the device has a navigation bar, as reported by
     * SupperApplication.
     */
    public static boolean isImmersiveSupported(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return SupperApplication.hasNavigationBar();
        }
        return false;
    }

    /**
     * OR sets only the fullscreen bit, leaving the other window flags unchanged.
     */
    protected void addFullScreenFlag() {
        WindowManager.LayoutParams layoutParams= getWindow().getAttributes();
        layoutParams.flags|=WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * AND with the complement clears only the fullscreen bit.
     */
    protected void clearFullScreenFlag(){
        WindowManager.LayoutParams layoutParams= getWindow().getAttributes();
        layoutParams.flags&=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Acts only when "flag_widget_from" is true. It rewrites the given intent so
     * getPageTextFromIntent returns the widget page text, sets the from-address to the widget
     * provider, raises the UserManager flag cleared in onDestroy, and passes a view record to
     * SFHelper.addToDB. It is called from every onCreate, so a recreated activity records again.
     */
    public static void handleWidgetIntent(Intent intent) {
        if(intent==null){
            return;
        }
        if(intent.getBooleanExtra("flag_widget_from",false)) {
            intent.putExtra("PARENT_URL_H5", StatHelper.getPageText(StatPageType.widget));
            intent.putExtra(FROM_ADDRESS_KEY,MyAppWidgetProviderNew.class.getName());
            UserManager.setFromWidget(true);
            SFHelper.addToDB(createWidgetRecord(StatActionType.view, StatPageType.page_self.name()));
        }
    }

    /**
     * Builds a record with page "widget" and the given action and target names.
     */
    private static StatRecord createWidgetRecord(StatActionType action,String target){
        StatRecord record = StatRecord.getNewInstance();
        record.setPage(StatPageType.widget.name());
        record.setAction(action.name());
        record.setTarget(target);
        return record;
    }

    /**
     * A missing user counts as a temporary user.
     */
    protected boolean isTempUser(){
        User user =UserManager.getUser();
        return  (user == null || user.isTempUser());
    }

    /**
     * The event map has one entry, keyed by the event name with the page name as its value.
     */
    protected void trackEvent(String eventName, String pageName){
        HashMap<String,String> value =new HashMap<>();
        value.put(eventName,pageName);
        EventUtil.onEvent(this,eventName,value);
    }

    protected void trackEventWithParam(String eventName, String pageName) {
        HashMap<String,String> value =new HashMap<>();
        value.put(eventName,pageName);
        EventUtil.onEvent(this,eventName,value);
    }


    /**
     * The title is embedded in the policy message; OK starts bindMobile and Cancel does nothing.
     */
    protected void showBindMobileDialog(String title) {
        showConfirmDialog(this, "提示", "应国家实名制政策要求，" + title + "需要绑定手机号", null, new ProxyOnClickListener.DialogCallBack() {
            @Override
            public void onOK(Bundle bundle) {
                bindMobile();
            }

            @Override
            public void onCancel(Bundle bundle) {

            }
        }, "暂不绑定", "立即绑定");
    }

    /**
     * After LoginCheckTask succeeds and super.onSuccess has run, BindMobileActivity opens only if
     * a user exists and has no phone number.
     */
    private void bindMobile() {
        new LoginCheckTask(this, false) {
            @Override
            protected void onSuccess(Object t) throws Exception {
                handleBindResult((String) t);
            }

            protected void handleBindResult(String userId) throws Exception {
                super.onSuccess(userId);
                User user=UserManager.getUser();
                if(user!=null&&StringUtil.isEmpty(user.getTel())){
                    SupperActivity.this.startActivity(BindMobileActivity.getStartIntent(getContext()));
                }
            }
        }.execute();
    }

    public static final String PAGE_FROM_URL_SF_KEY = "__page_from_url_sf__";

    public final static String FROM_ADDRESS_KEY = "_s_from_m_address_e_";

    /**
     * Returns the same intent for chaining; it is unchanged when either argument is null.
     */
    public static Intent putSfExtra(SF sourceInfo, Intent intent) {
        if (sourceInfo == null || intent == null) {
            return intent;
        }
        intent.putExtra(PAGE_FROM_URL_SF_KEY, sourceInfo);
        return intent;
    }

    /**
     * Anything other than SF stored under the key causes a ClassCastException here.
     */
    public final SF getSfExtra() {
        Intent intent = getIntent();
        Serializable sfExtra = intent.getSerializableExtra(PAGE_FROM_URL_SF_KEY);
        if (sfExtra == null) {
            return null;
        }
        return (SF) sfExtra;
    }

    /**
     * Overridable accessor; subclasses may supply a different source than the launching intent.
     */
    protected SF getSf() {
        return getSfExtra();
    }

    /**
     * Copies each string pair into the intent, overwriting existing extras with the same keys; it
     * does nothing if any input is null.
     */
    public static Intent putMsgLandExtras(MsgLandModel msgLandModel, Intent intent) {
        if (msgLandModel == null || msgLandModel.getTempIntentData() == null
                || intent == null) {
            return intent;
        }
        Map<String, String> m = msgLandModel.getTempIntentData();
        Set<String> keys = m.keySet();
        for (String key : keys) {
            String value = m.get(key);
            intent.putExtra(key, value);
        }
        return intent;
    }

    /**
     * An empty address is skipped, so an earlier value under the key survives.
     */
    public static void putFromAddress(Intent intent, String address) {
        if (intent == null || StringUtil.isEmpty(address)) {
            return;
        }
        intent.putExtra(FROM_ADDRESS_KEY, address);
    }

    /**
     * Joins the page text and the from-url params in getPageTextFromIntent.
     */
    public final static String PARENT_URL_SEPARATOR = "---===---===---===---";

    public final static String FROM_URL_PARAMS_KEY= "KEY_FROM_URL_PARAMS";

    /**
     * Like putFromAddress, an empty value leaves the intent unchanged.
     */
    public static void putFromUrlParams(Intent intent, String fromUrlParam) {
        if (intent == null || StringUtil.isEmpty(fromUrlParam)) {
            return;
        }
        intent.putExtra(FROM_URL_PARAMS_KEY, fromUrlParam);
    }

    /**
     * Only explicit intents whose class name starts with "com.pelverix" are stamped. They get this
     * page's class name as the from-address and getParentUrl as params (skipped when empty, as by
     * default), and the incoming SF is forwarded unless the caller set one. Implicit and outside
     * intents pass through untouched.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if(intent==null||intent.getComponent()==null){
            super.startActivityForResult(intent,requestCode);
            return;
        }
        String className = intent.getComponent().getClassName();
        if (StringUtil.isNotEmpty(className) && className.startsWith("com.pelverix")) {
            putFromAddress(intent, getPageClassName());
            putFromUrlParams(intent, getParentUrl());
            if (!intent.hasExtra(PAGE_FROM_URL_SF_KEY)) {
                SF si = getSfExtra();
                if (si != null) {
                    putSfExtra(si, intent);
                }
            }
        }
        super.startActivityForResult(intent,requestCode);
    }


    public final String getCurrentFromAddress() {
        return getFromAddress(getIntent());
    }

    /**
     * A null intent gives an empty string here, whereas getFromUrlParams gives null.
     */
    public static String getFromAddress(Intent intent) {
        return intent != null ? intent.getStringExtra(FROM_ADDRESS_KEY) : "";
    }

    /**
     * Overridable so a screen can report a different address than its class name.
     */
    protected String getPageClassName() {
        return getClass().getName();
    }

    /**
     * Default null, so no from-url params are added to outgoing intents.
     */
    public String getParentUrl(){
        return null;
    }

    public String getPageText() {
        return getPageTextFromIntent(getIntent());
    }

    /**
     * A non-empty "PARENT_URL_H5" extra takes precedence. Otherwise the from-address is mapped by
     * StatHelper.getPage and any params are appended after the separator: if that returns P and
     * the params are "a=1", the result is P + PARENT_URL_SEPARATOR + "a=1".
     */
    public static String getPageTextFromIntent(Intent intent){
        if(intent!=null) {
            String parentUrl = intent.getStringExtra("PARENT_URL_H5");
            if (StringUtil.isNotEmpty(parentUrl)) {
                return parentUrl;
            }
        }
        String fromAddress = getFromAddress(intent);
        String result = StatHelper.getPage(fromAddress);
        String params = getFromUrlParams(intent);
        if (!StringUtil.isEmpty(params)) {
            result = result + PARENT_URL_SEPARATOR + params;
        }
        return result;
    }

    public static String getFromUrlParams(Intent intent) {
        return intent == null ? null : intent.getStringExtra(FROM_URL_PARAMS_KEY);
    }

    /**
     * For the layout inflater service, LayoutInflaterFactory is installed only when no factory is
     * set yet, since a LayoutInflater accepts its factory once. If that step throws, the exception
     * is printed and the service is fetched again through the plain super call below.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        Object object = null;
        try {
            if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
                object = super.getSystemService(name);
                if (object != null && ((LayoutInflater) object).getFactory() == null) {
                    ((LayoutInflater) object).setFactory(new LayoutInflaterFactory());
                }
                return object;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        object = super.getSystemService(name);
        return object;
    }

}
