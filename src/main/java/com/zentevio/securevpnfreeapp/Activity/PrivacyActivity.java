/*
 * Shows the privacy policy web page in a WebView below a toolbar with a back arrow that calls
 * onBackPressed, and attaches a PrivacyChromeClient built with this activity to the WebView.
 */
package com.zentevio.securevpnfreeapp.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.vpn.callbacks.PrivacyChromeClient;

import com.zentevio.securevpnfreeapp.R;

public class PrivacyActivity extends AppCompatActivity {


    public Toolbar toolbar;
    public ProgressBar progressBar;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        toolbar = (Toolbar) findViewById(R.id.mToolbar);

        // The navigation icon is set on the toolbar before it becomes the action bar.
        toolbar.setNavigationIcon(R.drawable.vec_back);
        setSupportActionBar(toolbar);

        progressBar = (ProgressBar) findViewById(R.id.mProgressbar);
        webView = (WebView) findViewById(R.id.mWebView);

        webView.loadUrl("https://policy.example/privacy-policy.html");
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        webView.setWebChromeClient(new PrivacyChromeClient(this));


    }

}
