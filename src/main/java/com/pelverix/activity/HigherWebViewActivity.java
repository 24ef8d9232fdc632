package com.pelverix.activity;

/**
 * The web screen chosen by WebViewActivity.createIntentWithPrefix when the remote config asks for it.
 */
public class HigherWebViewActivity extends WebViewActivity {
}
