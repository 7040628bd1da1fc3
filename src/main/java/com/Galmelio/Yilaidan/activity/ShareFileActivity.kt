/*
 * Opens shared content from the incoming intent's data URI, reads it as text and shows it, so the
 * user can send it on to the main screen. Before any reading, stored preferences decide whether
 * the user is sent to LaunchActivity instead. The text is stored in ClipTextHolder.clipText. The
 * import button posts the stored phone as a sticky event, then opens MainActivity with the input
 * flag set.
 */
package com.Galmelio.Yilaidan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.Galmelio.Yilaidan.Base.BaseActivity
import com.Galmelio.Yilaidan.R
import org.greenrobot.eventbus.EventBus
import app.helper.ClipTextHolder
import app.helper.PrefsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

class ShareFileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without agreement, after a first start or without a stored phone, open the launch screen
        if (PrefsUtils.getPreferences()
                .getBoolean("user_agrees_privacy_agreement", false)
                .not() || PrefsUtils.getPreferences()
                .getBoolean("firstEnter", true) || getSharedPreferences(
                "UserInfo",
                MODE_PRIVATE
            ).getString("phone", "").equals("")
        ) {
            startActivity(Intent(this, LaunchActivity::class.java))
            finish()
            return
        }

        // The layout is only inflated once the preference check has passed, because the redirect
        // branch finishes without ever showing this screen.
        setContentView(R.layout.activity_share_file)
        initWindow()
        findViewById<TextView>(R.id.top_tx).text = "导入号码"
        findViewById<View>(R.id.top_right_menu).visibility = View.GONE

        val uri = intent.data
        // A missing URI ends the activity through showDataError, so the reading code below can
        // assume a non-null uri.
        if (uri == null) {
            showDataError()
            return
        }
        try {
            // openInputStream returns null when the provider cannot open the URI. Exceptions
            // thrown while opening are caught by the Throwable handler at the bottom instead.
            val stream = contentResolver.openInputStream(uri)
            if (stream == null) {
                showDataError()
                return
            }
            // Reading runs on the IO dispatcher and use closes the stream afterwards; the views
            // are updated back on the lifecycle scope, so the job ends with the activity. A read
            // error shows the same toast as a failed open.
            lifecycleScope.launch {
                stream.use {
                    val text = try {
                        withContext(Dispatchers.IO) {
                            it.reader().buffered().readText()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(this@ShareFileActivity, "读取失败", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // The view below reads the text back from ClipTextHolder rather than from the
                    // local value, so both show the same string.
                    ClipTextHolder.clipText = text
                    // The loading view is hidden and the main layout shown only after a successful
                    // read. On a read error the loading view stays visible.
                    findViewById<View>(R.id.loading).visibility = View.GONE
                    findViewById<View>(R.id.ll_main).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_number).text = ClipTextHolder.clipText
                }
            }
            findViewById<Button>(R.id.btn_import).setOnClickListener {
                // A sticky post is kept by EventBus, so a subscriber that registers after this
                // call still receives the phone. A missing phone is posted as an empty string.
                EventBus.getDefault().postSticky(getSharedPreferences("UserInfo", MODE_PRIVATE).getString("phone", ""))
                startActivity(Intent(this, MainActivity::class.java).apply {
                    putExtra("input", true)
                })
                finish()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Toast.makeText(this, "读取失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows a long toast and closes the screen. Callers return right after, so nothing else runs.
     */
    private fun showDataError() {
        Toast.makeText(this, "数据异常", Toast.LENGTH_LONG).show()
        finish()
    }

}
