/*
 * Robolectric tests for WebViewActivity and its BarHasSharedWebActivity variant, driven through
 * the WebView shadow. Tests call the installed WebViewClient and WebChromeClient methods directly,
 * as WebView would, and then read the last loaded URL, started intents, dialogs, popups and view
 * visibility. navigate() is the entry to the URL-interception chain, which covers page commands,
 * the photo popup, pay pages, external schemes, intent links and added handlers.
 * HostSdkScope.mType and the current user are static, so they are reset after each test;
 * controller and activity always point at the screen opened last.
 */
package com.pelverix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.common.HostSdkScope;
import com.pelverix.common.UrlHandler;
import com.pelverix.model.User;
import com.pelverix.util.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.api.ApiServerBase;
import app.api.ReaderWebApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser: what it opens, the URL interception chain, the JS bridge and going back. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest extends ApiServerBase {

    /**
     * Kept so that tests can drive lifecycle steps such as pause and resume on the opened screen.
     */
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;

    @After
    public void reset() {
        // Bridge calls such as openVip set this static field, so it goes back to none before the
        // next test.
        HostSdkScope.mType = HostSdkScope.PUSH_TYPE.none;
        UserManager.setUser(null);
    }

    private void open(String url) {
        // Passes false for the flag that the login test sets to true to make the page require
        // login.
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "活动", url, false);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * The shadow gives access to the installed clients, the loaded URLs, the history and the
     * goBack count.
     */
    private ShadowWebView web() {
        return shadowOf(activity.webView);
    }

    /**
     * Only the URL and the main-frame flag vary. The other fields are fixed (GET, with a gesture,
     * no redirect, null headers), so tests differ only in what they pass.
     */
    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** Asks the page's client about a navigation, as WebView does. */
    private boolean navigate(String url) {
        // Always sent as a main-frame request. As in WebView, true means the activity took the URL
        // and false lets the WebView load it.
        return web().getWebViewClient().shouldOverrideUrlLoading(activity.webView, request(url, true));
    }

    private Intent started() {
        // Returns null when nothing was started, and each call consumes one intent; some tests
        // call it only to clear a start they expected.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static User reader() throws Exception {
        // Logs in but does not make the user current; each caller decides when to do that.
        return new ReaderWebApi().login("reader", "read123", "youloft", null, "test");
    }

    @Test
    public void opensWithItsTitleAndLoadsTheUrlWithTheTrackingParameters() throws Exception {
        User user = reader();
        UserManager.setUser(user);
        // The URL has no scheme. The loaded one is expected to gain http and the uid, deviceType,
        // appId and t parameters, with the existing ver kept exactly once.
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "活动", "h5.example/act?ver=9", false);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // Only create() runs, which is enough for the title and the loaded URL checked below.
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).create().get();

        assertEquals("活动", activity.titleView.getText().toString());
        Uri loaded = Uri.parse(web().getLastLoadedUrl());
        assertEquals("http", loaded.getScheme());
        assertEquals("/act", loaded.getPath());
        assertEquals(user.getUserID(), loaded.getQueryParameter("uid"));
        assertEquals("Android", loaded.getQueryParameter("deviceType"));
        assertEquals("com.pelverix", loaded.getQueryParameter("appId"));
        assertNotNull(loaded.getQueryParameter("t"));
        assertEquals("a key the URL carries is kept", List.of("9"), loaded.getQueryParameters("ver"));
    }

    @Test
    public void aPageThatNeedsLoginAsksForItAndRefusingClosesIt() throws Exception {
        Intent intent = WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "活动", "https://h5.example/act", true);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        Dialog ask = null;
        // Polls up to 100 rounds of 50 ms. Unlike the other lookups, the text must equal the
        // content exactly (contentEquals), not just be contained in it.
        for (int i = 0; i < 100 && ask == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.findViewById(R.id.dialog_content);
                if (content != null && "请先登录".contentEquals(content.getText())) ask = d;
            }
        }
        assertTrue("no page is loaded before login", web().getLastLoadedUrl().startsWith("javascript:"));
        ask.findViewById(R.id.dialog_cancel).performClick();
        // Cancelling the login prompt finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageCommandRunsTheHostSdkOperationAndThePageLearnsTheResult() throws Exception {
        open("https://h5.example/act");
        // true means the chain took the page command instead of letting the WebView load it; the
        // login screen it starts is checked next.
        assertTrue(navigate("protocol://login#act"));
        assertEquals(LoginActivityNew.class.getName(), started().getComponent().getClassName());

        // Pausing, then setting the user, then resuming mimics coming back from login. On resume
        // the page's host_sdk.onCallback gets 1 and the user id through a javascript: URL, and
        // mType is none afterwards.
        controller.pause();
        User user = reader();
        UserManager.setUser(user);
        controller.resume();
        assertEquals("javascript:window.host_sdk&&window.host_sdk.onCallback(1,\"" + user.getUserID() + "\")",
                web().getLastLoadedUrl());
        assertEquals(HostSdkScope.PUSH_TYPE.none, HostSdkScope.mType);
    }

    @Test
    public void theFileCodeCommandShowsThePhotoPopup() {
        open("https://h5.example/act");
        assertTrue(navigate("protocol://getfilecode#avatar"));
        // The shadow tracks popup windows per application, so the popup is found through the
        // Application rather than the activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // The local-photo item must dismiss the popup and then start a picker for result under
        // request code 1112.
        popup.getContentView().findViewById(R.id.popup_user_icon_local).performClick();
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1112, pick.requestCode);
    }

    @Test
    public void anAlipayPayPageIsTakenOverAndEndsUnpaidAndAnAlipayLinkOpensTheApp() throws Exception {
        open("https://h5.example/act");
        String page = web().getLastLoadedUrl();
        // The cashier page is taken over instead of loaded. The rounds that follow give background
        // work time to run; afterwards the last URL is still the page opened and no app was
        // started.
        assertTrue(navigate("https://mclient.alipay.com/cashier/mobilepay.htm?order=1"));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("no return page is loaded", page, web().getLastLoadedUrl());
        assertNull(started());

        // The link carries a percent-encoded alipays URL in its scheme parameter. The started
        // intent has that scheme and is bound to the pay app's package.
        assertTrue(navigate("https://ds.alipay.com/?from=mobilecodec&scheme=alipays%3A%2F%2Fplatformapi%2Fstartapp%3FsaId%3D10000007"));
        Intent app = started();
        assertEquals("alipays", app.getScheme());
        assertEquals("com.eg.android.AlipayGphone", app.getPackage());
    }

    @Test
    public void otherSchemesLeaveForTheirAppAndHttpLoadsInTheWebView() {
        open("https://h5.example/act");
        // A plain https navigation returns false, so the WebView loads it and no app is started.
        assertFalse(navigate("https://h5.example/next"));
        assertNull(started());

        // Other schemes become ACTION_VIEW intents with the BROWSABLE category, so only activities
        // that accept browser links can receive them.
        assertTrue(navigate("market://details?id=x"));
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=x", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));

        assertTrue(navigate("weixin://wap/pay?prepayid=1"));
        assertEquals("weixin://wap/pay?prepayid=1", started().getDataString());
    }

    @Test
    public void anIntentLinkOpensItsAppWithNoComponentOrSelectorOfItsOwn() {
        open("https://h5.example/act");
        // The intent: link names its own component and a selector (after SEL). The started intent
        // must drop both, keep only the data rebuilt from the scheme, host and path, and add
        // BROWSABLE, so the link resolves like any browsable link rather than to the named
        // component.
        assertTrue(navigate("intent://h5.example/book#Intent;scheme=https;component=com.example/.Main;SEL;package=com.example;end"));
        Intent intent = started();
        assertEquals("https://h5.example/book", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());
        assertNull(intent.getSelector());
    }

    @Test
    public void theMainPageAndItsPopupsLoadNoPlainHttpContentIntoASecurePage() {
        open("https://h5.example/act");
        // MIXED_CONTENT_NEVER_ALLOW stops an https page from loading http resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.webView.getSettings().getMixedContentMode());
        // WebView hands onCreateWindow a Message whose obj is a WebViewTransport. Returning true
        // means the client created the window, and the transport then holds the new popup WebView,
        // whose settings must match the main view's.
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = activity.webView.new WebViewTransport();
        assertTrue(web().getWebChromeClient().onCreateWindow(activity.webView, false, true, msg));
        WebView popup = ((WebView.WebViewTransport) msg.obj).getWebView();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, popup.getSettings().getMixedContentMode());
    }

    @Test
    public void aBridgeCallFromThePageReachesTheNativeMethod() {
        open("https://h5.example/act");
        WebChromeClient chrome = web().getWebChromeClient();
        // Once progress reaches 100, the last loaded URL is the injected script that defines
        // window.android_hostsdk, including openVip.
        chrome.onProgressChanged(activity.webView, 100);
        String script = web().getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.android_hostsdk="));
        assertTrue(script, script.contains("openVip:function"));

        // The receiver captures the string the client confirms the prompt with.
        final String[] reply = {null};
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            public void onJsResultComplete(JsResult r) {
                reply[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        // The page calls native code through prompt(): the message is JSON with m as the method
        // name and a as the argument list. true means the prompt was consumed, and the reply is an
        // empty JSON object.
        assertTrue(chrome.onJsPrompt(activity.webView, "https://h5.example/act", "{\"m\":\"openVip\",\"a\":[]}", "", result));
        assertEquals("{}", reply[0]);
        assertEquals(OpenVipActivity.class.getName(), started().getComponent().getClassName());
        // openVip also records vip in HostSdkScope.mType, which reset() sets back to none.
        assertEquals(HostSdkScope.PUSH_TYPE.vip, HostSdkScope.mType);
    }

    @Test
    public void backGoesBackInTheHistoryThenClosesAndTheCloseXClosesAtOnce() {
        open("https://h5.example/a");
        // With two history entries, the first back calls goBack once and keeps the screen open;
        // the second back finds no earlier entry and finishes.
        web().pushEntryToHistory("https://h5.example/a");
        web().pushEntryToHistory("https://h5.example/b");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // Builds a new screen; controller and activity now point at it, and the finishing one is
        // left as it is.
        open("https://h5.example/a");
        web().pushEntryToHistory("https://h5.example/a");
        web().pushEntryToHistory("https://h5.example/b");
        // A main-frame navigation away from the first page shows the close X, which finishes the
        // screen at once without walking the history.
        navigate("https://h5.example/b");
        assertEquals(View.VISIBLE, activity.leftCloseView.getVisibility());
        activity.leftCloseView.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theShareIconSharesTheShownPageOnceItHasLoaded() {
        Intent intent = BarHasSharedWebActivity.newIntent(RuntimeEnvironment.getApplication(), "VIP特权详情", "https://h5.example/vip", false);
        activity = Robolectric.buildActivity(BarHasSharedWebActivity.class, intent).setup().get();
        WebViewClient client = web().getWebViewClient();
        // While the page loads, the share icon is disabled; after onPageFinished, with the page in
        // history, it shares that page.
        client.onPageStarted(activity.webView, "https://h5.example/vip", null);
        assertFalse(activity.rightShareView.isEnabled());
        web().pushEntryToHistory("https://h5.example/vip");
        client.onPageFinished(activity.webView, "https://h5.example/vip");
        activity.rightShareView.performClick();
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT. Its subject is the
        // WebView's title, and its text is the title, a space, then the URL.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.webView.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.webView.getTitle() + " https://h5.example/vip", send.getStringExtra(Intent.EXTRA_TEXT));

        // hostsdk=unshareable hides the share icon as INVISIBLE, so it still takes up its space in
        // the bar.
        intent = BarHasSharedWebActivity.newIntent(RuntimeEnvironment.getApplication(), "规则", "https://h5.example/qa?hostsdk=unshareable", false);
        activity = Robolectric.buildActivity(BarHasSharedWebActivity.class, intent).setup().get();
        assertEquals(View.INVISIBLE, activity.rightShareView.getVisibility());
    }

    @Test
    public void aFailedPageShowsTheErrorViewAndRetryReloadsIt() {
        open("https://h5.example/a");
        WebViewClient client = web().getWebViewClient();
        // Errors for sub-resources (isForMainFrame false) leave the page shown; only a main-frame
        // error brings up the error view with the error's description.
        client.onReceivedError(activity.webView, request("https://cdn.example/x.png", false), error("net::ERR_FAILED"));
        assertEquals("a failed image leaves the page shown", View.GONE, activity.errorViewRoot.getVisibility());

        client.onReceivedError(activity.webView, request("https://h5.example/b", true), error("net::ERR_NAME_NOT_RESOLVED"));
        assertEquals(View.VISIBLE, activity.errorViewRoot.getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", activity.errorMessageView.getText().toString());
        // Retry hides the error view and reloads the URL that failed, not the one first opened.
        activity.errorRetryButton.performClick();
        assertEquals(View.GONE, activity.errorViewRoot.getVisibility());
        assertEquals("https://h5.example/b", web().getLastLoadedUrl());
    }

    /**
     * The code is fixed at ERROR_HOST_LOOKUP; only the description varies, and it is what the
     * error view shows.
     */
    private static WebResourceError error(final String description) {
        return new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return description; }
        };
    }

    @Test
    public void anUncloseablePageIgnoresBackAndCloseButTheNextPageDoesNot() {
        // With hostsdk=uncloseable in the URL, neither the back key nor the close X finishes the
        // screen; the plain screen opened next finishes on its first back, since its history is
        // empty.
        open("https://h5.example/a?hostsdk=uncloseable");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.leftCloseView.performClick();
        assertFalse(activity.isFinishing());

        open("https://h5.example/b");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstHandlerThatTakesAUrlEndsTheChainBeforeThePaySchemes() {
        open("https://h5.example/act");
        final List<String> seen = new ArrayList<>();
        // The added handler takes any URL and records it together with the deviceType value from
        // the parameter map it receives.
        activity.urlHandlers.add(new UrlHandler() {
            public boolean handle(WebView view, String url, android.app.Activity a, Map<String, String> params) {
                seen.add(url + " " + params.get("deviceType"));
                return true;
            }
        });
        // An earlier handler takes the known page command, so the added one never sees it;
        // started() discards the login intent that the command started.
        assertTrue(navigate("protocol://login"));
        assertTrue("the page command was taken first", seen.isEmpty());
        started();

        // An unknown command and an alipays URL both fall through to the added handler. Because it
        // returns true, the pay-scheme step never starts the pay app.
        assertTrue(navigate("protocol://nosuch#1"));
        assertTrue(navigate("alipays://platformapi/startapp?appId=1"));
        assertEquals(List.of("protocol://nosuch#1 Android", "alipays://platformapi/startapp?appId=1 Android"), seen);
        assertNull("the pay scheme was not reached", started());
    }
}
