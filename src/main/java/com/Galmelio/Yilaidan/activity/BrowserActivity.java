package com.Galmelio.Yilaidan.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.R;

public class BrowserActivity extends BaseActivity {
    private TextView titleText;
    private WebView webView;
    private ImageView rightMenu;
    private ProgressBar progressBar;
    /**
     * Links starting with this scheme leave the WebView and go to an external app.
     */
    private String weixinScheme = "weixin://";

    /**
     * getExtras() must not be null here. An empty url leaves the page blank under the loading
     * title.
     */
    private void loadUrlFromIntent() {
        String url = getIntent().getExtras().getString("url", "");
        if (!url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    private void bindViews() {
        titleText = findViewById(R.id.top_tx);
        webView = findViewById(R.id.x5WebView);
        rightMenu = findViewById(R.id.top_right_menu);
        progressBar = findViewById(R.id.pb);
        rightMenu.setVisibility(View.GONE);
        titleText.setText("加载中....");
    }

    /**
     * Allows images, DOM storage and file access. JavaScript is enabled later, in onResume.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from handling the navigation itself, because this
            // method loads the link. A weixin link that no app can open shows a toast instead.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(weixinScheme)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        view.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(view.getContext(), "请先安装微信", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress values of 99 and 100 both hide the bar; lower values show it and set
                // its progress.
                if (newProgress < 99) {
                    if (progressBar.getVisibility() == View.INVISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }

            // Keeps the callback and opens the picker. Returning true means the callback must
            // later receive a value, which onFileChooserResult supplies, or null on cancel.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadCallbackArray = filePathCallback;
                BrowserActivity.this.openFileChooser();
                return true;
            }
        });
    }

    /**
     * Builds the Uri array for the pending callback. A multi-select ClipData of two images gives
     * two entries, but a non-null data string replaces that array with its single Uri. A cancelled
     * pick or missing data passes null. The callback is then cleared so the next chooser can store
     * a new one.
     */
    private void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || uploadCallbackArray == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    results[i] = clipData.getItemAt(i).getUri();
                }
            }
            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadCallbackArray.onReceiveValue(results);
        uploadCallbackArray = null;
    }

    /**
     * Asks for one openable image through the system chooser, under request code 10000.
     */
    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_FILE_CHOOSER);
    }

    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;
    private final static int REQUEST_FILE_CHOOSER = 10000; // 自定义唯一性ID例即可


    /**
     * Click handler that closes the screen.
     */
    public void me_img(View view) {
        finish();
    }

    /**
     * For the chooser request, the array callback goes through onFileChooserResult, and the
     * single-Uri callback gets the picked Uri or null. Any other request code answers a pending
     * callback with null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (uploadCallback == null && uploadCallbackArray == null) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadCallbackArray != null) {
                onFileChooserResult(requestCode, resultCode, data);
            } else if (uploadCallback != null) {
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        } else {
            if (uploadCallback != null) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
            } else if (uploadCallbackArray != null) {
                uploadCallbackArray.onReceiveValue(null);
                uploadCallbackArray = null;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("BrowserActivity", "onCreate:我启动了BrowserActivity ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initWindow();
        bindViews();
        setupWebView();
        loadUrlFromIntent();
    }

    /**
     * The WebView is destroyed before the activity's own teardown.
     */
    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Back steps through the page history and closes the screen only when no history is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.getSettings().setLightTouchEnabled(false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        super.onResume();
        webView.onResume();
        // JavaScript is switched on at every resume, after onCreate has already started the first
        // load.
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
