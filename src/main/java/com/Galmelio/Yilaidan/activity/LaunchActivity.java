/*
 * Splash screen that decides where the app goes on launch. onCreate either shows a non-cancelable
 * privacy-consent dialog or, if consent is already recorded, waits two seconds. Both paths end in
 * loadUserPhone, which reads the saved phone and, on a first launch, opens HelpActivity instead of
 * continuing. navigateByLoginState then opens LoginActivity for an empty phone, or MainActivity
 * after posting the phone as a sticky EventBus event, and finishes this screen. The shared phone
 * and firstEnter fields must be filled by loadUserPhone before navigateByLoginState reads them.
 */
package com.Galmelio.Yilaidan.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.Galmelio.Yilaidan.Base.BaseActivity;
import com.Galmelio.Yilaidan.R;
import com.Galmelio.Yilaidan.global.Config;

import java.util.ArrayList;
import java.util.List;

import dialog.MessageDialog;
import org.greenrobot.eventbus.EventBus;

import app.helper.PrefsUtils;

import app.privacy.PrivacyManager;

public class LaunchActivity extends BaseActivity {
    /**
     * Phone read from the "UserInfo" preferences by loadUserPhone; an empty value means the user
     * is treated as logged out.
     */
    private String phone;
    /**
     * Set by loadUserPhone; when true, navigation waits for HelpActivity to return with request
     * code 1 instead of proceeding at once.
     */
    private boolean firstEnter;
    /**
     * Request code checked in onActivityResult to re-run the permission check; it is distinct from
     * 101, the code used for the runtime permission request itself.
     */
    private int permissionRequestCode = 555;
    /**
     * Each entry is checked in requestPermissionsIfNeeded, and only the ones not yet granted are
     * requested.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        overridePendingTransition(R.anim.launch_in, R.anim.launch_out);

        // 非任务栈根 Activity 时直接结束
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Consent gate: no user data is loaded until the user agrees, and setCancelable(false)
        // below keeps back from dismissing the dialog.
        if (!PrivacyManager.INSTANCE.isPrivacyAgreed()) {
            Dialog noticeDialog = new Dialog(this);
            View view = View.inflate(this, R.layout.dialog_agreement1, null);
            noticeDialog.setContentView(view);
            ((TextView) view.findViewById(R.id.title)).setText("温馨提示");

            // Message with two tappable spans that open the privacy policy and service agreement
            // pages.
            SpannableString privacy = buildAgreementText();
            ((TextView) view.findViewById(R.id.message)).setText(privacy);
            ((TextView) view.findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

            view.findViewById(R.id.leftButton).setOnClickListener(v -> {
                onDeclineClick(v);
            });
            view.findViewById(R.id.rightButton).setOnClickListener(v -> {
                onAgreeClick(noticeDialog, v);
            });
            noticeDialog.setCancelable(false);
            // Posting to the decor view defers showing the dialog until the activity window has
            // been laid out.
            getWindow().getDecorView().post(noticeDialog::show);
        } else {
            // Consent already given: the splash stays for 2000 ms, then follows the same path used
            // after agreeing.
            new Handler().postDelayed(this::navigateAfterDelay, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 re-runs the permission check; 1 is the HelpActivity result, after which navigation
        // proceeds whatever resultCode is.
        if (requestCode == permissionRequestCode) {
            requestPermissionsIfNeeded();
        } else if (requestCode == 1) {
            navigateByLoginState();
        }
    }

    private void loadUserPhone() {
        // firstEnter defaults to true when the "UserConfig" key is absent, so a fresh install goes
        // to HelpActivity first.
        firstEnter = isFirstEnter();
        // 首次进入
        if (firstEnter) {
            Intent intent = new Intent(LaunchActivity.this, HelpActivity.class);
            // Request code 1 is matched in onActivityResult, which navigates when HelpActivity
            // returns; the phone below is still read now so it is ready by then.
            startActivityForResult(intent, 1);
        }
        SharedPreferences prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
        phone = prefs.getString("phone", "");
    }

    /**
     * True on API 23 and higher, where dangerous permissions are granted at run time.
     */
    public boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void requestPermissionsIfNeeded() {
        if (needsRuntimePermission()) {
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            if (!permissionList.isEmpty()) {
                // This local array shadows the field and holds only the permissions still missing.
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);
                MessageDialog.show(this, "易来单电销助手", "为了程序的稳定运行，我们需要获取：拨号、通话、日历、文件等重要权限。我们杜绝滥用权限！", "去授权")
                        .setCancelable(false)
                        .setOnOkButtonClickListener((d, v) -> {
                            // Code 101 routes the answer to onRequestPermissionsResult, which
                            // continues to navigation whether or not anything was granted.
                            ActivityCompat.requestPermissions(LaunchActivity.this, permissions, 101);
                            d.dismiss();
                            return true;
                        });
            }
        } else {
            // Below API 23 permissions come with the install, so after a 2000 ms pause a reminder
            // toast appears and navigation continues as usual.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LaunchActivity.this, "可能需要配置权限 请手动到设置界面运行全部权限！", Toast.LENGTH_LONG).show();
                    loadUserPhone();
                    if (!firstEnter) navigateByLoginState();
                }
            }, 2 * 1000);
        }
    }

    private boolean isFirstEnter() {
        return getSharedPreferences("UserConfig", Context.MODE_PRIVATE)
                .getBoolean("firstEnter", true);
    }

    private void navigateByLoginState() {
        // Null and empty phone both count as logged out.
        if (phone == null || phone.equals("")) {
            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
            Log.d("LaunchActivity", "isLogin: 未登陆");
        } else {
            // A sticky post keeps the phone on the bus so MainActivity can still receive it after
            // it registers.
            EventBus.getDefault().postSticky(phone);
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            Log.d("LaunchActivity", "isLogin: 已登陆");
        }
        // Finishing removes the splash from the back stack, so back from the next screen does not
        // return here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the 101 request from requestPermissionsIfNeeded continues; grantResults are not
        // inspected.
        if (requestCode == 101) {
            loadUserPhone();
            if (!firstEnter) navigateByLoginState();
        }
    }

    private SpannableString buildAgreementText() {
        String privacyPolicy = getString(R.string.app_user_agreement);
        String serviceAgreement = getString(R.string.app_service_agreement);
        // R.string.app_agreement is formatted with both link texts, so each can be found again
        // with indexOf to place its span.
        String message = getString(R.string.app_agreement, privacyPolicy, serviceAgreement);
        SpannableString spannableString = new SpannableString(message);

        // indexOf returns the first occurrence; e.g. a privacy text of length 6 starting at index
        // 5 gets a span covering [5, 11).
        int privacyStart = message.indexOf(privacyPolicy);
        int agreementStart = message.indexOf(serviceAgreement);
        final int color = ContextCompat.getColor(this, R.color.blue);

        // Both spans color their text blue and drop the default underline; they differ only in
        // which page openAgreementPage opens.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementPage(true);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openAgreementPage(false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing when text is inserted at their
        // edges.
        spannableString.setSpan(privacySpan, privacyStart, privacyStart + privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementSpan, agreementStart, agreementStart + serviceAgreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void openAgreementPage(boolean privacy) {
        Intent intent = new Intent(this, BrowserActivity.class);
        // true selects the privacy policy URL from Config and false the service agreement, passed
        // under the "url" extra.
        intent.putExtra("url", privacy ? Config.INSTANCE.getPRIVACY_POLICY() : Config.INSTANCE.getSERVICE_AGREEMENT());
        startActivity(intent);
    }

    private void onDeclineClick(View v) {
        exitApp();
    }

    private void onAgreeClick(Dialog noticeDialog, View v) {
        // The work is posted before the dialog is dismissed; this 2000 ms plus another 2000 ms in
        // acceptPrivacyAndContinue means navigation starts about four seconds after agreeing.
        getWindow().getDecorView().postDelayed(this::acceptPrivacyAndContinue, 2000);
        noticeDialog.dismiss();
    }

    private void acceptPrivacyAndContinue() {
        // Consent is written before PrivacyManager is initialised; apply writes to disk
        // asynchronously but updates the in-memory preferences at once.
        PrefsUtils.getEditor().putBoolean("user_agrees_privacy_agreement", true).apply();
        PrivacyManager.INSTANCE.initIfAgreed();
        new Handler().postDelayed(this::loadAndNavigate, 2000);
    }

    private void loadAndNavigate() {
        // On a first launch navigation is left to onActivityResult once HelpActivity returns.
        loadUserPhone();
        if (!firstEnter) navigateByLoginState();
    }

    private void navigateAfterDelay() {
        // Same steps as loadAndNavigate, used when consent was already on record at startup.
        loadUserPhone();
        if (!firstEnter) navigateByLoginState();
    }
}
