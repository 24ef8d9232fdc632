/*
 * Shows a web page in a WebView screen and connects it to the app. onCreate sets up the view,
 * normalises the incoming url, may wait for a login check, and then loadUrlWithParams appends
 * device and user query parameters and loads the page. Pages opened through window.open become
 * child WebViews held in tempWebViews. That list works as a stack whose last entry is the current
 * page for back navigation, sharing, login callbacks and payment callbacks. UrlWebViewClient
 * decides for each navigation whether a link is handled in-app, by the Alipay SDK, by another app,
 * or loaded normally, and onActivityResult passes photo uploads and file-chooser results back into
 * the page.
 */
package com.pelverix.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.UITask;
import com.core.sdk.dialog.ProxyOnDismissListener;
import com.core.sdk.event.NetWorkEvent;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.IntentUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.ScreenUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.activity.wv.BaseWebViewChromeClient;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.common.HostSdkScope;
import com.pelverix.common.UrlHandler;
import com.pelverix.common.PriorityWebUrlHandler;
import com.pelverix.model.UmengAllConfig;
import com.pelverix.model.User;
import com.pelverix.model.temp.SF;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.tj.StatActionType;
import com.pelverix.model.tj.StatPageType;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.service.SettingService;
import com.pelverix.task.LoginCheckTask;
import com.pelverix.task.UploadPhotoTask;
import com.pelverix.util.UserManager;
import com.pelverix.util.UrlUtil;
import com.pelverix.util.EventUtil;
import com.pelverix.util.FileUriUtil;
import com.pelverix.widget.MyAppWidgetProviderNew;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Serves as the click listener for the photo popup buttons, the full-screen back button and the
 * retry button, and as the download listener for the main WebView only.
 */
public class WebViewActivity extends SupperActivity implements
		View.OnClickListener,DownloadListener {
	/**
	 * Request codes for the photo popup. deliverFileChooserResult reacts to
	 * MyWebChromeClient.REQUEST_FILE_PICKER (1), so these must stay different from it.
	 */
	private static final int REQUEST_PHOTO_CAPTURE = 1111;
	private static final int REQUEST_PHOTO_PICK = 1112;

	/**
	 * Read in onActionBarCreate. When true, onDestroy starts no follow-up screen at all.
	 */
	public static final String EXTRA_IS_USER_AGREEMENT = "IS_USER_AGREE_MENT";
	
	/**
	 * Fully qualified class name of an activity that onDestroy starts via Class.forName. A name
	 * that fails to load is printed and ignored.
	 */
	public static final String EXTRA_BACK_ACT_CLASS_NAME = "BACK_ACT_CLASS_NAME";

	@InjectView(R.id.act_webview_wv_layout)
	RelativeLayout webViewLayout;

	@InjectView(R.id.layout_error_on_retry_view_root_layout)
	ViewGroup errorViewRoot;
	
	@InjectView(R.id.layout_error_on_retry_view_err_msg)
	TextView errorMessageView;
	
	@InjectView(R.id.layout_error_on_retry_view_btn_ok)
	Button errorRetryButton;
	
	@InjectView(R.id.act_webview_wv)
	protected WebView webView;

	@InjectView(R.id.act_webview_wv_pro)
	ProgressBar progressBar;
	
	@InjectView(R.id.act_webview_divider)
	View divider;

	@InjectView(R.id.act_webview_full_screen_back)
	ImageView fullScreenBackView;

	/**
	 * Close icon on the left of the action bar. It starts INVISIBLE and becomes visible on any
	 * overridden navigation, or when a page finishes while popups are open.
	 */
	protected View leftCloseView;

	/**
	 * Set only when a subclass calls addShareItem, so every use checks it for null.
	 */
	protected View rightShareView;

	public TextView titleView;

	/**
	 * After loadUrlWithParams this holds the final url with its added parameters, which
	 * getParentUrl reports.
	 */
	protected String url = null;
	protected boolean checkLogin = false;
	/**
	 * Tried in order by UrlWebViewClient, and the first handler that returns true consumes the
	 * navigation.
	 */
	List<UrlHandler> urlHandlers = null;
	/**
	 * The parameters appended on the first load, also passed to every UrlHandler.
	 */
	LinkedHashMap<String, String> urlParams = null;
	/**
	 * Kept as a string. Only a case-insensitive "false", set by the "uncloseable" hostsdk option,
	 * blocks closePage and handleBack.
	 */
	public String closeEnabled = "true";

	/**
	 * Static, so a value set by any instance is shared by all. When non-empty it replaces the page
	 * title as the share text.
	 */
	public static String titleOverride = "";
    private String backActivityClassName;

	private boolean userAgreementMode = false;
	
	/**
	 * The Bundle passed to onCreate, which is null on a fresh start.
	 */
	private Bundle savedState;

	/**
	 * Same as createIntent but adds a "cacheMode" extra. onCreate and onCreateWindow apply it with
	 * setCacheMode instead of LOAD_DEFAULT.
	 */
	public static Intent createIntentWithCacheMode(Context context, String title, String url, boolean checkLogin,int cacheMode) {
		Intent intent=createIntent(context,title,url,checkLogin);
		intent.putExtra("cacheMode", cacheMode);
		return intent;
	}
	public static Intent createIntent(Context context, String title, String url, boolean checkLogin) {
		return createIntentWithPrefix(context, title, url, checkLogin, null);
	}

	/**
	 * Chooses HigherWebViewActivity only when the config exists, its getA6() returns 1 and the
	 * device runs JELLY_BEAN_MR1 or later. Every other case uses this class. The prefix extra is
	 * added only when non-null.
	 */
	public static Intent createIntentWithPrefix(Context context, String title, String url, boolean checkLogin,
			String prefix) {
		UmengAllConfig allConfig = UserManager.getUmengAllConfig();
		Intent intent = null;
		if (allConfig != null && allConfig.getA6() == 1) {
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1){
				intent = new Intent(context, WebViewActivity.class);
			}else{
				intent = new Intent(context, HigherWebViewActivity.class);
			}
		} else {
			intent = new Intent(context, WebViewActivity.class);
		}
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("check_login", checkLogin);
		if (prefix != null) {
			intent.putExtra("prefix", prefix);
		}
		return intent;
	}

	@Override
	protected int getContentView() {
		return R.layout.act_webview;
	}

	/**
	 * Hook that runs after the close icon has been set as the only left item. It is empty here, so
	 * by default there is no share icon.
	 */
	protected void customizeActionBar(ActionBarMenu actionBarMenu) {
	}


	/**
	 * Creates the share icon and appends it as a clickable item. onActionBarClick identifies share
	 * clicks by comparing against rightShareView.
	 */
	protected void addShareItem(ActionBarMenu actionBarMenu) {
		rightShareView = createShareIcon();
		ActionBarMenu.ItemView shareItem = new ActionBarMenu.ItemView(rightShareView);
		shareItem.setClickable(true);
		actionBarMenu.getItems().add(shareItem);
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		String title = getIntent().getStringExtra("title");
        // These two extras are used only in onDestroy, to decide which screen, if any, to start
        // next.
        backActivityClassName = getIntent().getStringExtra(EXTRA_BACK_ACT_CLASS_NAME);
        userAgreementMode=getIntent().getBooleanExtra(EXTRA_IS_USER_AGREEMENT,false);
		ActionBarMenu actionBarMenu = new ActionBarMenu(title);
		leftCloseView=createCloseIcon();
		// Hidden at first so the first page shows no close button until the user navigates.
		leftCloseView.setVisibility(View.INVISIBLE);
		ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(leftCloseView);
		itemView.setClickable(true);
		itemView.setLeft(true);
		ArrayList<ActionBarMenu.ItemView> leftItemViews=new ArrayList<>();
		leftItemViews.add(itemView);
		actionBarMenu.setItems(leftItemViews);
		customizeActionBar(actionBarMenu);
		return actionBarMenu;
	}


	private ImageView createCloseIcon(){
		ImageView imageView=new ImageView(this);
		// The icon is a 40dp square with a quarter of its size as padding on each side. For
		// example, 120 px gives 30 px padding and leaves 60 px for the drawable.
		int size= ScreenUtil.dip2px(this, 40);
		int padding=size/4;
		ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(size,size+1-1);
		imageView.setPadding(padding,padding,padding,padding);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setImageResource(R.drawable.icon_close_web);
		imageView.setLayoutParams(layoutParams);
		imageView.setColorFilter(getResources().getColor(R.color.skin_action_bar_icon_col));
		imageView.setTag("skin:skin_action_bar_icon_col:tint");
		// Uses a ripple background where supported and falls back to a selector drawable
		// otherwise.
		if(EventUtil.isRippleSupported()){
			setBackClickRipple(imageView);
		}else {
			imageView.setBackgroundResource(R.drawable.sl_back_bg);
		}
		return imageView;
	}

	@Override
	public void onActionBarClick(View v) {
		// Both checks run, but the close and share icons are distinct views, so at most one
		// matches.
		if(v==leftCloseView){
			closePage();
		}
		if (v == rightShareView) {
			shareCurrentPage();
		}
	}

	@Override
	protected void onGoBack() {
		handleBack();
	}

	/**
	 * Used when the intent carries no "cacheMode" extra.
	 */
	public static int getDefaultCacheMode() {
		return WebSettings.LOAD_DEFAULT;
	}

	/**
	 * Returns the path of the app-private "database" directory, creating it if needed.
	 */
	private String getDatabasePath() {
		return getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
	}

	public Bundle getSavedState() {
		return savedState;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
		MyAppWidgetProviderNew.handleLaunchIntent(getIntent());
		fullScreenBackView.setOnClickListener(this);
		errorRetryButton.setOnClickListener(this);
		titleView = getActionBarMenu().getTitleView();
		// Cleared so the retry button does nothing until onReceivedError records a failed url.
		failedUrl = null;
		// setMixedContentMode exists from Lollipop on. Popup WebViews repeat the same setting in
		// onCreateWindow.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		int cacheMode = getIntent().getIntExtra("cacheMode", getDefaultCacheMode());
		this.webView.getSettings().setCacheMode(cacheMode);

		this.webView.getSettings().setJavaScriptEnabled(true);

		// 编码
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		this.webView.getSettings().setDomStorageEnabled(true);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
			// Lets media start without a tap. The setting is applied only on JELLY_BEAN_MR1 and
			// later.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
		this.webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		this.webView.getSettings().setAllowFileAccess(true);
		this.webView.getSettings().setAppCacheEnabled(true);
		// true marks this as the main view, while popup clients created in onCreateWindow pass
		// false.
		this.webView.setWebViewClient(new UrlWebViewClient(true));
		this.webView.setDownloadListener(this);
		
		// 支持window.open回调
		this.webView.getSettings().setSupportMultipleWindows(true);
		// 为自己的webView设置WebChromeClient，处理其他的功能
		chromeClient = new MyWebChromeClient("android_hostsdk", HostSdkScope.class,
				this);
		// The same chromeClient instance is shared by every popup WebView, so its file-chooser
		// callbacks belong to whichever view opened a chooser last.
		this.webView.setWebChromeClient(chromeClient);
		checkLogin = getIntent().getBooleanExtra("check_login", false);
		url = getIntent().getStringExtra("url");
		// The view statistic records the raw url extra, before conversion, and is recorded even
		// when the url is empty.
		SFHelper.addToDB(createStatRecord(StatActionType.view, StatPageType.page_self.name(), url));
		// A missing or blank url skips loading entirely and leaves the page empty.
		if (url != null && url.trim().length() != 0) {
			if(StringUtil.isNotEmpty(url)){
				url= UrlUtil.convertUrl(url,"qinggua");
			}
			// HostSdkScope receives the converted url before any prefix or scheme is added.
			HostSdkScope.setUrlH5(url);
			String prefix = getIntent().getStringExtra("prefix");
			if (StringUtil.isNotEmpty(prefix)) {
				String reallyPrefix = "";
				if (url.length() > prefix.length()) {
					reallyPrefix = url.substring(0, prefix.length());
				}
				if (!reallyPrefix.equalsIgnoreCase(prefix)) {
					url = prefix + url;
				}

			} else {
				if (!url.startsWith("http")) {
					url = "http://" + url;
				}
			}

			// With check_login, loading waits for LoginCheckTask at HIGH level. Otherwise the
			// stored user, if any, supplies the uid.
			if (checkLogin) {
				LoginCheckTask loginCheckTask = new LoginCheckTask(this) {
					@Override
					protected void onSuccess(Object userID) throws Exception {
						// The success result is cast to the user id string and passed on as uid.
						loadUrlWithParams((String) userID);
					}

					@Override
					public AccountAuthenticatedTask.CHECK_LOGIN_LEVEL getCheckLoginLevel() {
						return AccountAuthenticatedTask.CHECK_LOGIN_LEVEL.HIGH;
					}

					@Override
					protected ProxyOnDismissListener.DialogCloseCallBack getDismissCallBack() {
						// Closing the login dialog finishes this activity instead of leaving the
						// page unloaded.
						return new ProxyOnDismissListener.DialogCloseCallBack() {

							@Override
							public void onDismiss(Context activity, Bundle savedInstanceState) {
								WebViewActivity.this.finish();
							}
						};
					}
				};
				loginCheckTask.execute();
			} else {
				loadUrlWithParams(null);
			}
			SF sf = getSfExtra();
			// When the sf extra is present, its code is handed to HostSdkScope.setSource.
			if (sf != null) {
				HostSdkScope.setSource(sf.getCode());
			}
		}
	}

	private void loadUrlWithParams(String userID) {
		// An empty userID falls back to the stored user. With no user, "uid" stays null in the
		// map.
		if (StringUtil.isEmpty(userID)) {
			User tempUser = UserManager.getUser();
			if (tempUser != null) {
				userID = tempUser.getUserID();
			}
		}
		urlParams = new LinkedHashMap<String, String>();
		urlParams.put("uid", userID);
		urlParams.put("idfa", SettingService.getIdfa());
		urlParams.put("deviceType", "Android");
		urlParams.put("cid", SupperApplication.getChannelName());
		urlParams.put("appId", getPackageName());
		urlParams.put("ver", SettingService.getVersionCode() + "");
		// Milliseconds divided by 600000, so the value changes every ten minutes. For example,
		// 1,500,000 ms gives "2", and so does any time up to 1,799,999 ms.
		urlParams.put("t", (System.currentTimeMillis() / (10 * 60 * 1000)) + "");
        Uri uri = Uri.parse(url);
        // Keys the url already carries with a non-empty value are dropped, so the page's own
        // values win. For example, "...?cid=x" keeps cid=x and gets no second cid, while an empty
        // "cid=" still gets the channel appended.
        List<String> removeKeys = new ArrayList<>();
        for (String key : urlParams.keySet()) {
            String value = uri.getQueryParameter(key);
            if (StringUtil.isNotEmpty(value)) {
                removeKeys.add(key);
            }
        }
        if (removeKeys.size() > 0) {
            for (String key : removeKeys) {
                urlParams.remove(key);
            }
        }
		url = OKHttpUtil.appendParams(url, urlParams);
		LogUtil.d("WebViewActivity", "loadUril=" + url);
		// The hostsdk options are read from the final url after loading starts. The handler list
		// is built only after that.
		webView.loadUrl(url);
		applyHostSdkParam(url);
		urlHandlers = new ArrayList<UrlHandler>();
		urlHandlers.add(new PriorityWebUrlHandler());
	}

	/**
	 * Reads the hostsdk query parameter. For example, "fullscreen, unshareable" splits into
	 * "fullscreen" and " unshareable", and applyHostSdkOption trims the space.
	 */
	private void applyHostSdkParam(String url) {
		String hostSdkVal = Uri.parse(url).getQueryParameter("hostsdk");
		if (!StringUtil.isEmpty(hostSdkVal)) {
			if (!hostSdkVal.contains(",")) {
				applyHostSdkOption(hostSdkVal);
			} else {
				String[] hostSdkVals = hostSdkVal.split(",");
				for (String itemHostSdkVal : hostSdkVals) {
					applyHostSdkOption(itemHostSdkVal);
				}
			}
		}
	}

	public void setDividerColor(int colColor) {
		if (divider != null) {
			divider.setBackgroundColor(colColor);
		}
	}

	/**
	 * Options are matched case-insensitively and unknown ones are ignored. Note that
	 * handOnPageFinished hides fullScreenBackView again whenever a page finishes.
	 */
	protected void applyHostSdkOption(String option) {
		option = option.trim();
		if (option.equalsIgnoreCase("fullscreen")) {
			getActionBarMenu().getViewGroup().setVisibility(View.GONE);
			fullScreenBackView.setVisibility(View.VISIBLE);
		} else if (option.equalsIgnoreCase("uncloseable")) {
			closeEnabled = "false";
		} else if (option.equalsIgnoreCase("unshareable")) {
			if (rightShareView != null) {
				rightShareView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Downloads are not performed in-app. The url is handed to a browser intent, and popups use an
	 * equivalent listener.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Intent intent = IntentUtil.createBrowserIntent(url);
		startActivity(intent);
	}

	/**
	 * Clears the popup references without destroying them. onDestroy later destroys the WebView
	 * children of webView.
	 */
	protected void closePage() {
		if (!closeEnabled.equalsIgnoreCase("false")) {
			tempWebViews.clear();
			finish();
		}
	}

	/**
	 * Does nothing while closing is disabled. Otherwise it hides the progress bar and goes back
	 * one step.
	 */
	protected void handleBack() {
		if (!closeEnabled.equalsIgnoreCase("false")) {
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			navigateBack();
		}
	}

	protected void shareCurrentPage() {
		// Sharing is suppressed while the error view is shown.
		if(errorViewRoot.getVisibility()!=View.VISIBLE){
			showShareDialog();
		}
	}

	private void showShareDialog() {
		Bitmap bitmap;

		String shareUrl;
		String shareTitle;
		String shareText;
		// Shares the topmost popup if one exists, otherwise the main page. The share text is
		// titleOverride when set, else the page title.
		if (tempWebViews.size() > 0) {
			WebView tempWebView = tempWebViews.get(tempWebViews.size() - 1);
			shareUrl = tempWebView.getUrl();
			shareTitle = tempWebView.getTitle();
			if (StringUtil.isEmpty(titleOverride)) {
				shareText = shareTitle;
			} else {
				shareText = titleOverride;
			}
		} else {
			shareUrl = webView.getUrl();
			shareTitle = webView.getTitle();
			if (StringUtil.isEmpty(titleOverride)) {
				shareText = shareTitle;
			} else {
				shareText = titleOverride;
			}
		}

		// The app icon is decoded on every share and used as the share image.
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_shuxiang);
		shareDialog = new ShareHelper(this);
		shareDialog.setTitle(shareTitle);
		shareDialog.setShareContent(shareText, shareUrl, bitmap);
		shareDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.popup_user_icon_photo) {
			dismissPopupWindow();
			// The camera writes to photoOutputPath, and onActivityResult uploads that same path.
			Intent intentMy = IntentUtil.createPhotoTakeIntent(photoOutputPath);
			startActivityForResult(intentMy, REQUEST_PHOTO_CAPTURE);
		} else if (v.getId() == R.id.popup_user_icon_local) {
			dismissPopupWindow();
			Intent intent = IntentUtil.createPhotoPickerIntent();
			startActivityForResult(intent, REQUEST_PHOTO_PICK);
		}else if(v==fullScreenBackView){
			onGoBack();
		}else if(v==errorRetryButton){
			//重新加载
			if(StringUtil.isNotEmpty(failedUrl)){
				// Retries only when a failed url was recorded and the network is available,
				// otherwise the error view stays. failedUrl is cleared so a second tap does not
				// reload again.
				if(NetworkUtil.isAvailable(this)){
					hideErrorView();
					webView.loadUrl(failedUrl);
					failedUrl=null;
				}
			}

		}
	}

	private void navigateBack() {
		if (tempWebViews.size() > 0) {
			// 如果有临时WebView存在，webView后退要分两种情况
			WebView tempWebView = tempWebViews.get(tempWebViews.size() - 1);
			// The top popup goes back in its own history first. When it cannot go back, it is
			// removed and destroyed, revealing the one below.
			if (tempWebView == null) {
				ToastUtil.show(WebViewActivity.this, "tempWebView is null");
			} else {
				// 1、临时WebView不为空，判断临时webView能否后退
				if (tempWebView.canGoBack()) {
					// 临时webView可以后退,webView后退
					tempWebView.goBack();
				} else {
					// 临时webView不可后退，关闭临时webView，显示出原有的WebView，恢复原原有WebView的标题
					webView.removeView(tempWebView);
					// The list entry is dropped and the view destroyed only after it has been
					// detached from the main WebView.
					tempWebViews.remove(tempWebViews.size() - 1);
					tempWebView.destroy();
					// The title from before the first popup is restored only once the last popup
					// is gone.
					if (tempWebViews.size() == 0) {
						titleView.setText(originalTitle);
					}
				}
			}
		} else {
			// 2、临时WebView为空，webView能后退则后退，不能后退则finish
			if (webView.canGoBack()) {
				// With no popups, the main page goes back, and at the start of its history the
				// activity finishes.
				webView.goBack();
			} else {
				finish();
			}
		}
	}

	/**
	 * Released in onDestroy when it was created.
	 */
	private ShareHelper shareDialog = null;
	/**
	 * Title shown before the first popup. onCreateWindow captures it once, and navigateBack
	 * restores it when the stack empties.
	 */
	private String originalTitle = "";

	/**
	 * Stack of popup WebViews from onCreateWindow, holding at most 5. The last element is the page
	 * in front.
	 */
	protected volatile List<WebView> tempWebViews = new ArrayList<WebView>();

	/** 打开一个外部的intent url链接 */
	private void openIntentUrl(String url) {
		// Parses an intent: url. Adding BROWSABLE and clearing component and selector means only
		// activities that accept browsable intents can receive it, not a component named in the
		// link. Parse or launch failures are only printed.
		Intent intent;
		try {
			intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setComponent(null);
			intent.setSelector(null);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sharing is disabled in onPageStarted and enabled again in handOnPageFinished.
	 */
	private void setShareEnabled(boolean enabled) {
		if (rightShareView != null) {
			rightShareView.setEnabled(enabled);
		}
	}

	@Override
	public void finish() {
		// Every exit path, including back and close, reports result code 1 to the caller.
		setResult(1);
		super.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so while closing is disabled it does nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by the legacy onReceivedError callback and consumed by the retry button.
	 */
	private volatile String failedUrl = null;

	/**
	 * User id captured in onPause. notifyLoginCallback compares against it to tell whether a login
	 * happened while the screen was away.
	 */
	private String lastUserId = "";

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Tells the page it resumed. Exceptions are reported through EventUtil instead of
			// crashing the screen.
			webView.loadUrl("javascript:window.host_sdk.onResume()");
			// 如果是登录返回，那么需要判断是否调用JS方法告诉H5登录成功或失败
			if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.login) {
				// HostSdkScope.mType is a static marker for a pending request. Returning here
				// answers a login or custom-category request.
				notifyLoginCallback();
			} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category) {
				checkLoginAfterPush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventUtil.reportEvent("web_view_act_error", "onResume error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	/**
	 * Calls back the topmost page with -1 when the user id is unchanged and 1 with the new id
	 * otherwise. For example, pausing with no user ("") and returning as "42" gives callback 1
	 * with "42".
	 */
	private void notifyLoginCallback() {
		WebView currentWebView = null;
		if (tempWebViews.size() > 0) {
			currentWebView = tempWebViews.get(tempWebViews.size() - 1);
		} else {
			currentWebView = webView;
		}
		if (currentWebView != null) {
			String currentUserId = "";
			User user = UserManager.getUser();
			if (user != null) {
				currentUserId = user.getUserID();
			}
			// With no user, currentUserId stays "", so an unchanged empty id reports -1.
			if (currentUserId.equalsIgnoreCase(lastUserId)) {
				// 没有登录
				HostSdkScope.onJsCallback(currentWebView, -1, "");
			} else {
				// 登录成功了
				lastUserId = currentUserId;
				HostSdkScope.onJsCallback(currentWebView, 1, lastUserId);
			}
			// Reset so the next resume does not repeat the callback.
			HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
		}
	}

	private void checkLoginAfterPush() {
		// mType is reset first so the check runs once. Without a user the screen stays, and a
		// missing or "false" category flag finishes it.
		HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
		User user = UserManager.getUser();
		if (user != null) {
			String userID = user.getUserID();
			String categoryFlag = UserManager.getCustomCategoryFlag(userID);
			if (StringUtil.isEmpty(categoryFlag) || categoryFlag.equalsIgnoreCase("false")) {
				finish();
			}
		}
	}

	@Override
	public void executeEvent(final BaseEvent event) {
		super.executeEvent(event);
		if (event instanceof NetWorkEvent) {
			if (!((NetWorkEvent) event).isAvailable()) {
				// Availability is checked again on the UI thread, so a connection that has come
				// back by then shows no dialog.
				postRunOnUi(new UITask() {

					@Override
					public void run() {
						// 网络断开
						if (!NetworkUtil.isAvailable(WebViewActivity.this)) {
							WebViewActivity.this.showNetWorkDialog("提示", "网络已断开请设置网络");
						}
					}
				});
			}
		} else {
			// Stored in the field, which each UI task reads when it runs.
			currentWebView = null;
			if (tempWebViews.size() > 0) {
				currentWebView = tempWebViews.get(tempWebViews.size() - 1);
			} else {
				currentWebView = webView;
			}
			if (currentWebView != null && HostSdkScope.mType != HostSdkScope.PUSH_TYPE.none) {
				if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.recharge) {

					// 充值
					if (event.getWhat() == SettingService.EVENT_PAY_CANCEL) {
						// Callback codes: recharge cancel is -1, recharge success is 1 with the
						// order number, VIP success is 1 with the pay type, VIP cancel is 0, and a
						// category change is 1.
						postRunOnUi(new UITask() {

							@Override
							public void run() {
								HostSdkScope.onJsCallback(WebViewActivity.this.currentWebView, -1, "");
							}
						});
						// 支付成功
					} else if (event.getWhat() == SettingService.EVENT_RECHARGE_SUCCESS) {
						String orderNum = event.getExtra().get("order_num");
						// The order number is handed to the UITask and read back with getData().
						postRunOnUi(new UITask(this, orderNum) {

							@Override
							public void run() {
								String orderNum = (String) getData();
								HostSdkScope.onJsCallback(WebViewActivity.this.currentWebView, 1, orderNum);
							}
						});
					}
				} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.vip) {

					// 购买VIP
					if (event.getWhat() == SettingService.EVENT_VIP_PAY_SUCCESS) {
						String payType = event.getExtra().get("pay_type");
						postRunOnUi(new UITask(this, payType) {

							@Override
							public void run() {
								String payType = (String) getData();
								HostSdkScope.onJsCallback(WebViewActivity.this.currentWebView, 1, payType);
							}
						});

					} else if (event.getWhat() == SettingService.EVENT_PAY_CANCEL) {
						postRunOnUi(new UITask() {

							@Override
							public void run() {
								HostSdkScope.onJsCallback(WebViewActivity.this.currentWebView, 0, "");
							}
						});
					}
				} else if (HostSdkScope.mType == HostSdkScope.PUSH_TYPE.custom_category) {
					if (event.getWhat() == SettingService.EVENT_CUSTOM_CATEGORY_CHANGED) {
						postRunOnUi(new UITask() {

							@Override
							public void run() {
								HostSdkScope.onJsCallback(WebViewActivity.this.currentWebView, 1, "");
							}
						});
					}
				}
				// Reset after any non-network event while a request is pending, even one that
				// matched no branch, so only the first such event is considered.
				HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Tells the page it paused and records the current user id for notifyLoginCallback.
			webView.loadUrl("javascript:window.host_sdk.onPause()");
			User user = UserManager.getUser();
			if (user != null) {
				lastUserId = user.getUserID();
			}
		} catch (Exception e) {
			e.printStackTrace();
			EventUtil.reportEvent("web_view_act_error", "onPause error:\n" + ExceptionUtil.getStackTrace(e));
		}
	}

	private MyWebChromeClient chromeClient = null;

	@Override
	protected void onDestroy() {
		// Read before super.onDestroy() and used at the end to decide whether to start the main
		// screen.
		boolean startMainFlag = UserManager.isMainStarted();
		super.onDestroy();
		// 销毁WebView资源
		try {
			webView.loadUrl("javascript:window.host_sdk.onStop()");
			// Popup WebViews added as children are destroyed before the main view.
			for (int i = 0; i < webView.getChildCount(); i++) {
				if (webView.getChildAt(i) instanceof WebView) ((WebView) webView.getChildAt(i)).destroy();
			}
			webView.removeAllViews();
			webView.destroy();
			// currentWebView is last set by executeEvent and is destroyed separately when it is
			// not the main view.
			if (currentWebView != null && currentWebView != webView) {
				currentWebView.removeAllViews();
				currentWebView.destroy();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Nulled here. handOnPageFinished checks it before touching the views.
		webView = null;
		if (shareDialog != null) {
			shareDialog.release();
		}

		if(!userAgreementMode){
			// A named back activity takes priority. Otherwise the main screen opens on tab 1 when
			// it was not started and is not visible.
			if(StringUtil.isNotEmpty(backActivityClassName)){
				try {
					startActivity(new Intent(this, Class.forName(backActivityClassName)));
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					finish();
				}
			} else if (!startMainFlag){
				if (MainActivity.isVisible()) {
					return;
				}
				startActivity(MainActivity.getStartIntentForTab(this, 1));
			}
		}
	}

	/**
	 * Lines are joined without any separator. The reader is closed in finally even when reading
	 * fails.
	 */
	private String readAssetText(String fileName) throws Exception {
		InputStream inStream = getResources().getAssets().open(fileName);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
		StringBuilder temp = new StringBuilder();
		String line = null;
		try {
			while (null != (line = bufferedReader.readLine())) {
				temp.append(line);
			}
		} finally {
			try {
				bufferedReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return temp.toString();
	}

	public void handOnPageFinished(WebView view, String url, boolean isMainView) {
		// Hides the full-screen back button on every finished page, including after the fullscreen
		// option showed it.
		fullScreenBackView.setVisibility(View.GONE);
		if (webView != null) {
			try {
				titleView.setText(view.getTitle());
				setShareEnabled(true);
				// The close icon appears once any popup page has loaded.
				if(tempWebViews.size()>0){
					leftCloseView.setVisibility(View.VISIBLE);
				}
				// The asset script is injected into whichever view finished, popups included. A
				// read failure is only printed, after the title and share updates are done.
				view.loadUrl("javascript:" + readAssetText("load_web_view_info.js"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Any earlier popup is dismissed first so only one exists. Both buttons route to onClick.
	 */
	private void showPhotoPopup() {
		View popView = LayoutInflater.from(this).inflate(R.layout.popup_edit_user_icon, null);
		popView.findViewById(R.id.popup_user_icon_photo).setOnClickListener(this);
		popView.findViewById(R.id.popup_user_icon_local).setOnClickListener(this);
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		// A focusable full-screen popup. Tapping its root view, outside the buttons, dismisses it.
		popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});
		popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
	}

	/**
	 * Camera output path shared by the capture intent and the upload in onActivityResult.
	 */
	private String photoOutputPath = Environment.getExternalStorageDirectory() + "/outputUri.jpg";

	/**
	 * The last popup if any exist, otherwise the main WebView.
	 */
	protected WebView getCurrentWebView() {
		WebView currentWebView = null;
		if (tempWebViews.size() > 0) {
			currentWebView = tempWebViews.get(tempWebViews.size() - 1);
		} else {
			currentWebView = webView;
		}
		return currentWebView;
	}

	/**
	 * Written by executeEvent and read by its UI tasks and by onDestroy.
	 */
	volatile WebView currentWebView = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the share SDK, then to the file chooser, then to the photo handlers.
		// A file-chooser failure does not stop the photo handling.
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		try {
			deliverFileChooserResult(requestCode, resultCode, data);
		}catch (Exception e){
			e.printStackTrace();
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_PHOTO_PICK) {
				handlePickedImage(data);
			} else if (requestCode == REQUEST_PHOTO_CAPTURE) {
				uploadPhotoFile(photoOutputPath);
			}
		}
	}

	private void deliverFileChooserResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MyWebChromeClient.REQUEST_FILE_PICKER) {
			if (chromeClient.mFilePathCallback != null) {
				Uri mResults = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					mResults = data.getData();
				}
				if (mResults != null) {
					String path = FileUriUtil.getPath(getApplicationContext(), mResults);

					File file = new File(path);
					Uri fileUri = Uri.fromFile(file);
					chromeClient.mFilePathCallback.onReceiveValue(fileUri);
				} else {
					chromeClient.mFilePathCallback.onReceiveValue(null);
				}
			}
			if (chromeClient.mFilePathCallbacks != null) {
				Uri mResults = null;
				if (data != null && resultCode == Activity.RESULT_OK) {
					mResults = data.getData();
				}
				if (mResults != null) {
					String path = FileUriUtil.getPath(getApplicationContext(), mResults);

					File file = new File(path);
					Uri fileUri = Uri.fromFile(file);
					Uri[] fileUris = { fileUri };
					chromeClient.mFilePathCallbacks.onReceiveValue(fileUris);
				} else {
					chromeClient.mFilePathCallbacks.onReceiveValue(null);
				}
			}
			// Both callbacks are cleared so a later result cannot reach an old request.
			chromeClient.mFilePathCallback = null;
			chromeClient.mFilePathCallbacks = null;
		}
	}

	private void handlePickedImage(Intent data) {
		// Reached only for RESULT_OK. A result without a data Uri shows a toast and uploads
		// nothing.
		if (data.getData() == null) {
			ToastUtil.show(WebViewActivity.this, "获取资源图片失败!");
			return;
		}
		String filePath = ImageUtil.getLocalPathFromUri(data.getData(), WebViewActivity.this);
		uploadPhotoFile(filePath);
	}

	/**
	 * Uploads the file and, on success, passes the returned file code to the page's
	 * filecodecallback function.
	 */
	private void uploadPhotoFile(String filePath) {
		UploadPhotoTask uploadTask = new UploadPhotoTask(WebViewActivity.this, filePath) {
			@Override
			protected void onSuccess(Object result) throws Exception {
				handleUploadResult((String) result);
			}

			protected void handleUploadResult(String fileCode) throws Exception {
				// The base onSuccess runs first. An empty file code shows a toast, otherwise the
				// code is inserted between single quotes into the JS call on the main WebView.
				super.onSuccess(fileCode);
				if (StringUtil.isEmpty(fileCode)) {
					ToastUtil.show(getContext(), "未知错误");
				} else {
					WebViewActivity.this.webView.loadUrl(String.format("javascript:filecodecallback('%s')", fileCode));
				}
			}
		};
		uploadTask.execute();
	}

	/**
	 * Builds an h5-page statistic with the given action and target, the url as a page parameter,
	 * and this screen's page text as the parent page.
	 */
	private StatRecord createStatRecord(StatActionType type, String target, String url) {
		StatRecord statRecord = StatRecord.getNewInstance();
		statRecord.setPage(StatPageType.h5.name());
		statRecord.setParentPage(getPageText());
		statRecord.addParamForPage("url", url);
		statRecord.setAction(type.name());
		statRecord.setTarget(target);
		return statRecord;
	}

	@Override
	public String getParentUrl() {
		Map<String, String> kvs = new HashMap<String, String>();
		kvs.put("url", url);
		return GsonUtil.getGson().toJson(kvs);
	}

	@SuppressWarnings("deprecation")
	private class UrlWebViewClient extends WebViewClient {
		private boolean isMainView;

		public UrlWebViewClient(boolean isMainView) {
			this.isMainView = isMainView;
		}

		/**
		 * API 21 and later pass a request, which is reduced to its url so both callbacks follow
		 * the same rules.
		 */
		@TargetApi(21)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			return shouldOverrideUrlLoading(view,request.getUrl().toString());
		}

		/**
		 * The checks run in order: blank url, photo link, url handlers, Alipay SDK interception,
		 * app payment schemes, then http(s) versus other schemes. Returning true means the WebView
		 * does not load the url itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			leftCloseView.setVisibility(View.VISIBLE);
			if (url == null || url.trim().length() == 0) {
				return true;
			}
			url = url.trim();

			// This special link opens the photo popup instead of loading anything.
			if (url.startsWith("protocol://getfilecode#")) {
				showPhotoPopup();
				return true;
			}
			boolean processed = false;
			for (UrlHandler urlHandler : urlHandlers) {
				processed = urlHandler.handle(view, url, WebViewActivity.this, urlParams);
				if (processed) {
					break;
				}
			}
			if (processed) {
				return true;
			}

			PayTask payTask = new PayTask(WebViewActivity.this);
			// The SDK returns true when it takes over the payment url. Its result callback loads
			// the return url, if any, on the UI thread into the same view.
			if (payTask.payInterceptorWithUrl(url, true, new H5PayCallback() {

				@Override
				public void onPayResult(H5PayResultModel result) {
					loadReturnUrl(result);
					
				}
				
				private void loadReturnUrl(final H5PayResultModel result){
					if(result!=null&&StringUtil.isNotEmpty(result.getReturnUrl())){
						WebViewActivity.this.runOnUiThread(new Runnable(){

							@Override
							public void run() {
								view.loadUrl(result.getReturnUrl());
							}
							
						});
						
					}
				}
			})) {
				return true;
			}

			if(handleThirdPartyPayUrl(view,url)){
				return true;
			}

			// http and https fall through to the default, so the WebView loads them. Any other
			// scheme is sent to openIntentUrl.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				openIntentUrl(url);
				return true;
			}
		}



		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		/**
		 * Records the url for the retry button and shows the error view with the description.
		 */
		@Override
		public void onReceivedError(WebView webView, int code, String description, String url) {
			super.onReceivedError(webView, code, description, url);
			failedUrl=url;
			showErrorView(description);
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// the default handling cancels the load on certificate errors
			super.onReceivedSslError(webView, sslErrorHandler, sslError);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Sharing stays disabled while a page loads.
			setShareEnabled(false);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handOnPageFinished(view, url, isMainView);
		}

	}

	/**
	 * Returns true when the url was treated as an app payment link, even if launching failed. Only
	 * the final else branch returns false.
	 */
	private boolean handleThirdPartyPayUrl(WebView view,String url){
		boolean handle=true;
		// A ds.alipay.com link is decoded and rewritten into an intent: url, which then matches
		// the intent branch below.
		if(url.startsWith("https://ds.alipay.com")){
			try {
				url= URLDecoder.decode(url);
				url=rewriteAlipayUrl(url);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		if(url.startsWith("alipays:") ||
				url.startsWith("alipay")){
			try {
				// The "alipay" prefix also covers "alipays:". If no app can open the link, a
				// dialog offers to open the download page in a browser.
				view.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
			} catch (Exception e) {
				// 未安装支付宝客户端
				new AlertDialog.Builder(view.getContext())
						.setMessage("未检测到支付宝客户端，请安装后重试。")
						.setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Uri alipayUrl = Uri.parse("https://d.alipay.com");
								view.getContext().startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
							}
						}).setNegativeButton("取消",null).show();
			}
		}else if(url.contains("intent://platformapi/startapp") && url.contains("scheme=alipays")){
			// Launched like openIntentUrl, as a BROWSABLE intent with component and selector
			// cleared.
			try {
				Intent intent;
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setComponent(null);
				intent.setSelector(null);
				view.getContext().startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(url.startsWith("weixin://wap/pay?")){
			// Only ActivityNotFoundException is caught here and for mqqapi links, showing a toast
			// asking to install the app.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException ex){
				ToastUtil.show(view.getContext(),"请安装微信最新版！");
			}
		}else if(url.startsWith("mqqapi://forward")){
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException ex){
				ToastUtil.show(view.getContext(),"请安装QQ最新版！");
			}
		}else {
			handle=false;
		}
		return handle;
	}

	private String rewriteAlipayUrl(String url){
		if(StringUtil.isNotEmpty(url)){
			if (url.contains("://platformapi/startapp?")) {
				url=url.replace("://platformapi/startapp?","&");
			}
			if(url.contains("https://ds.alipay.com/?")){
				url=url.replace("https://ds.alipay.com/?","intent://platformapi/startapp?");
			}
			url=url.concat("#Intent;scheme=alipays;package=com.eg.android.AlipayGphone;end");
		}
		return url;
	}

	private void showErrorView(String errMsg){
		if(errorViewRoot.getVisibility()!=View.VISIBLE){
			errorViewRoot.setVisibility(View.VISIBLE);
		}
		// With no network a fixed message is shown. Otherwise a non-empty errMsg is shown, and an
		// empty one keeps the previous text.
		if(!NetworkUtil.isAvailable(this)){
			errorMessageView.setText("网络无连接");
		}else{
			if(StringUtil.isNotEmpty(errMsg)){
				errorMessageView.setText(errMsg);
			}
		}

	}

	private void hideErrorView(){
		if(errorViewRoot.getVisibility()!=View.GONE){
			errorViewRoot.setVisibility(View.GONE);
		}
	}


	private class MyWebChromeClient extends BaseWebViewChromeClient {
		/**
		 * The file-chooser request code, which onActivityResult routes to
		 * deliverFileChooserResult.
		 */
		public static final int REQUEST_FILE_PICKER = 1;
		Activity mContext;
		/**
		 * The single-Uri callback serves the legacy openFileChooser forms and the array callback
		 * serves onShowFileChooser. deliverFileChooserResult answers and clears both.
		 */
		public ValueCallback<Uri> mFilePathCallback;
		public ValueCallback<Uri[]> mFilePathCallbacks;

		public MyWebChromeClient(String jsInterfaceClassName, Class cls, Activity context) {
			super(jsInterfaceClassName, cls);
			mContext = context;
		}

		/**
		 * The progress bar is hidden at 100 and shown with the value below it. It is shared by
		 * every view using this client.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress == 100) {
				progressBar.setProgress(100);
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}

		}

		/**
		 * Refuses a sixth popup: with 5 already open it returns false, and no window is created.
		 * Each popup gets the same settings as the main view.
		 */
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			boolean flag = false;
			if (tempWebViews.size() < 5) {
				if (StringUtil.isEmpty(originalTitle)) {
					originalTitle = titleView.getText().toString();
				}
				WebView webView = new WebView(view.getContext());
				// Placed at the opener's scroll offset so it covers the opener's visible area.
				webView.setLayoutParams(
						new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, view.getScrollX(), view.getScrollY()));

				int cacheMode = getIntent().getIntExtra("cacheMode", getDefaultCacheMode());

				webView.getSettings().setCacheMode(cacheMode);
				webView.getSettings().setJavaScriptEnabled(true);
				// 编码
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
				}
				webView.getSettings().setDomStorageEnabled(true);

				final String dir = getApplicationContext().getCacheDir().getAbsolutePath();
				webView.getSettings().setAppCachePath(dir);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setAppCacheEnabled(true);
				webView.setWebViewClient(new UrlWebViewClient(false));
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
					webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
				}
				// 支持window.open回调
				webView.getSettings().setSupportMultipleWindows(true);
				webView.setWebChromeClient(chromeClient);
				webView.setDownloadListener(new DownloadListener() {
					
					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDisposition, String mimetype,
							long contentLength) {
						Intent intent = IntentUtil.createBrowserIntent(url);
						startActivity(intent);
					}
				});
				// The new view becomes a child of the opener and the top of the stack. The
				// transport message hands it back so the WebView loads the popup's content into
				// it.
				view.addView(webView);
				tempWebViews.add(webView);
				((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
				resultMsg.sendToTarget();
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		}

		/**
		 * Older WebView versions call these openFileChooser forms, while Lollipop and later call
		 * onShowFileChooser. acceptType and capture are ignored, and any file type is offered.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			mFilePathCallback = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
		}

		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			mFilePathCallback = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			mFilePathCallback = uploadMsg;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);
		}

		/**
		 * Returning true tells the WebView that the callback will be answered, which
		 * deliverFileChooserResult does after the chooser returns.
		 */
		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			mFilePathCallbacks = filePathCallback;

			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			mContext.startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_PICKER);

			return true;
		}

	}
}
