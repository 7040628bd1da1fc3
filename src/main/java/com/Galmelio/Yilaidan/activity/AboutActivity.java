/*
 * Screen that shows the installed version name and the stored device id, and offers actions: it
 * opens agreement, feedback and home pages in BrowserActivity, copies a support account to the
 * clipboard, opens help, closes itself, and checks for updates. Each link screen is started with
 * its address under the same "url" extra key. onCreate must run before an update check, because
 * the check's callback writes its result into the status text view that onCreate looks up.
 */
package com.Galmelio.Yilaidan.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.update.UpdateCallback;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.global.Config;
import com.Galmelio.Yilaidan.updata.bean.DownloadBean;
import com.google.android.material.snackbar.Snackbar;

import app.update.UpdateChecker;
import installer.UpdateInstaller;
import app.channel.ChannelUtil;

import app.helper.PrefsUtils;

/**
 * 关于
 *
 */
public class AboutActivity extends BaseActivity {
    private final String homeUrl = "http://www.app-home.example";
    /**
     * Status label for the update check; assigned in onCreate and later set to the up-to-date or
     * new-version text by the update callback.
     */
    TextView upDataText;

    /**
     * Returns null when the package lookup throws; onCreate then shows "V null".
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * True selects the privacy policy address from Config and false the service agreement, so
     * tx_privacyAgreement and tx_agreement share this one path.
     */
    private void openAgreement(boolean privacy) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", privacy ? Config.INSTANCE.getPRIVACY_POLICY() : Config.INSTANCE.getSERVICE_AGREEMENT());
        startActivity(intent);
    }

    public void authorityClick(View view) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", "support_account_01"));
        Snackbar.make(view, "已复制微信号到剪切板", Snackbar.LENGTH_LONG).show();
    }

    public void feedBack(View view) {
        Intent intent = new Intent();
        intent.putExtra("url", Config.INSTANCE.getFEED_BACK());
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

    public void help(View view) {
        Intent intent = new Intent();
        intent.setClass(this, HelpActivity.class);
        startActivity(intent);
    }

    public void me_img(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        initWindow();
        // Hides the shared title bar's right-hand menu, which has no use on this screen.
        findViewById(R.id.top_right_menu).setVisibility(View.GONE);
        TextView titleText = findViewById(R.id.top_tx);
        ((TextView) findViewById(R.id.version)).setText("V " + getVersionName(this));
        titleText.setText("关于");
        upDataText = findViewById(R.id.about_tx_upData);

        TextView deviceText = findViewById(R.id.tv_devices);
        // Shows an empty string when no "devices_id" preference has been stored.
        deviceText.setText(PrefsUtils.getPreferences().getString("devices_id", ""));
    }

    public void tx_agreement(View view) {
        openAgreement(false);
    }

    public void tx_privacyAgreement(View view) {
        openAgreement(true);
    }

    public void uccn(View view) {
        Intent intent = new Intent();
        intent.putExtra("url", homeUrl);
        intent.setClass(this, BrowserActivity.class);
        startActivity(intent);
    }

    public void upDataApp(View view) {
        new UpdateChecker()
                .checkForUpdate(new UpdateCallback() {
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(AboutActivity.this, "检查版本信息失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onUpdateAvailable(DownloadBean bean) {
                        // A null bean means the server returned no usable data, so only an error
                        // toast is shown.
                        if (bean != null) {
                            try {
                                // Compares the server version code with the installed one. For
                                // example, server "12" against installed 12 reports up to date and
                                // returns early, while "13" falls through to the prompt. A
                                // non-numeric code shows a toast and then also falls through.
                                if (Long.parseLong(bean.getVersionCode()) <= ChannelUtil.getVersionCode(AboutActivity.this)) {
                                    Snackbar.make(view, "版本已经是最新", Snackbar.LENGTH_LONG).show();
                                    upDataText.setText("版本已经是最新");
                                    return;
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                Toast.makeText(AboutActivity.this, "版本检查接口返回版本号异常", Toast.LENGTH_SHORT).show();
                            }
                            // Reached when the server code is higher or could not be parsed. The
                            // label is then marked in red as a new version.
                            UpdateInstaller.promptUpdate(AboutActivity.this, bean);
                            upDataText.setText("发现新版本");
                            upDataText.setTextColor(Color.RED);
                            Log.d("AboutActivity", "success() called with: bean = [" + bean + "]");
                        } else {
                            Toast.makeText(AboutActivity.this, "版本检查接口返回数据异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
}
