/*
 * Shows a bundled PDF asset, a remote page or an HTML string in a WebView, choosing by the intent
 * extras. onCreate picks the plain or the scroll-wrapped layout from "webViewWithScrollView"
 * before initializing, then displayContent applies the title and the footer flag. With the "about"
 * flag, displayContent also attaches a double-tap handler that opens ServerSettingActivity, and it
 * loads content through Utilities according to "type". Back steps through the WebView's history
 * before leaving the screen, and finish strips the window's views.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.Utilities;

import java.io.UnsupportedEncodingException;

public class HomeDetailWebActivity extends BaseActivity {
    static final public String LOG_PREFIX_CONFPAL = HomeDetailWebActivity.class.getSimpleName();
    private WebView webView = null;
    private ProgressBar progressBar;
    private GestureDetector gs;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The layout has to be known before super.initialize, so the intent is read here directly
        // through getIntent.
        Intent tmpIntent = getIntent();
        boolean webViewWithScrollView = false;
        if(tmpIntent != null) {
            webViewWithScrollView = tmpIntent.getBooleanExtra("webViewWithScrollView", false);
        }

        int viewInt = R.layout.webviewinfo;
        if(webViewWithScrollView) {
            viewInt = R.layout.webviewinfo_scroll;
        }
        super.initialize(savedInstanceState, viewInt, R.string.title_home);

        progressBar = (ProgressBar) findViewById(R.id.web_view_bar);
        webView = (WebView) findViewById(R.id.infoWebView);

        displayContent();
    }

    private void displayContent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no extras, nothing is loaded and the title stays at its default.
        if (bundle != null) {
            String content = bundle.getString("content");
            String title = bundle.getString("title");
            if(title != null) {
                titleView.setText(title);
            }
            boolean hideFooter = bundle.getBoolean("hideFooter", false);


            if(hideFooter) {
                LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
                RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams)footer.getLayoutParams();
                // The footer is collapsed by setting its layout height to 1 rather than by
                // removing it.
                footerParams.height = 1;
            }

            // gesture detector for webview, used to check double tap, then go to setting(server) page.
            boolean about =  bundle.getBoolean("about", false);
            if(about) {
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        // The detector is created on the first touch and reused afterwards;
                        // because onTouch returns false, the WebView still handles the touch
                        // itself.
                        if(gs == null) {
                            gs = new GestureDetector( new GestureDetector.SimpleOnGestureListener() {
                                public boolean onDoubleTap(MotionEvent e) {
                                    Intent intent = new Intent();
                                    intent.setClass(HomeDetailWebActivity.this, ServerSettingActivity.class);
                                    startActivity(intent);
                                    return true;
                                }
                            });
                        }
                        gs.onTouchEvent(motionEvent);
                        return false;
                    }
                });
            }

            int type = bundle.getInt("type");
            if(type == 3) { // pdf
                String file = "file:///android_asset/pdf/" + content + ".pdf";
                Utilities.embedWebView(this, webView, file);
            } else if(type == HomeActivity.EXT_WITH_LOCAL_PIC) {
                // The "about" flag picks the about variant of the local-picture loader.
                if(bundle.getBoolean("about", false)) {
                    Utilities.embedWebViewWithLocalPicForAbout(this, webView, content, "text/html", "UTF-8");
                } else {
                    Utilities.embedWebViewWithLocalPic(this, webView, content, "text/html", "UTF-8");
                }
            }else {
                String originalContent = bundle.getString("originalContent");
                if(originalContent != null && (originalContent.startsWith("http://") || originalContent.startsWith("https://"))){
                    Utilities.embedWebView(this, webView, originalContent, progressBar);
                }
                else {
                    try {
                        // The HTML is passed as base64 of its UTF-8 bytes, with UTF-8 declared in
                        // the MIME type; if encoding fails, the raw content is passed unchanged.
                        content = Base64.encodeToString(content.getBytes("UTF-8"), Base64.DEFAULT);
                    } catch (final UnsupportedEncodingException e) { }

                    Utilities.embedWebView(this, webView, content, "text/html; charset=UTF-8", "base64");
                }
            }
        }
    }

    @Override
    public void finish() {
        // remove all child views of the window before finishing
        ViewGroup view = (ViewGroup)getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the WebView's own history first and only closes the activity when
        // there is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
