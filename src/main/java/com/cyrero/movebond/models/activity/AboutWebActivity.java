/*
 * Hosts a web view under a title bar whose text follows the loaded page's title, with a back image
 * that closes the screen. Navigation stays inside the view, except mailto links, which go to a
 * mail app. The address comes from getUrl, which reads the "url" extra here and which
 * PrivacyPolicyActivity overrides to give a local policy page. onDestroy detaches the view and
 * then destroys it.
 */
package com.cyrero.movebond.models.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrero.movebond.CustomWebView;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

/**
 * Shows the web page named by the "url" extra, titled with the page's own title. Links open in
 * the same view, mail links in a mail app; back goes back through the pages first.
 */
public class AboutWebActivity extends BaseActivity {

    private CustomWebView mWebView;
    private TextView mTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_web);
        mTitleText = (TextView) findViewById(R.id.title_text);
        ImageView backImg = (ImageView) findViewById(R.id.back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (CustomWebView) findViewById(R.id.about_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A WebView can't load mailto links, so they are sent as ACTION_SENDTO; when no
                // app can take them, the tap is only logged.
                if (url.startsWith("mailto:")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                // Returning true tells the WebView that the app handled the URL itself, in both
                // branches.
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Called for each loaded page, so the header also follows back navigation.
                mTitleText.setText(title);
            }
        });
        // getUrl is called after the view is set up, so a subclass's override decides the first
        // page.
        mWebView.loadUrl(getUrl());
    }

    /**
     * The page to show.
     */
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the view's history and leaves the activity only when no history
        // is left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Detached before destroy, as a WebView must be.
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
