package com.obsavik.gotour.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsavik.gotour.R;

/**
 * Shows one web page, such as the community's map link, inside the app.
 */
public class WebViewActivity extends AppCompatActivity {

    /**
     * The page address travels in the "url" extra; onCreate reads it back under the same key, so
     * both must change together.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is turned on so that pages which build themselves with scripts still show.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links load in place instead of leaving for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
