package com.solnovel.mermaidtailphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Shows the privacy policy. Home finished when it opened this screen, so back opens it again.
 */
public class RDI_WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_web);
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getString(R.string.privacy_policy));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(RDI_WebActivity.this, RDI_MainActivity.class));
        finish();
    }
}
