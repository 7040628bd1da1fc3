package extract;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.blankj.utilcode.util.FileIOUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.data.DatabaseHelper;

/**
 * 从文本或文件中提取手机号，去重后写入未完成列表(temAddressUnFinish)，完成后发送消息21
 */
public class NumberExtractThread extends Thread {
    // The same rule as ClipboardPhoneHelper: 11 digits, 1 then 3-9.
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private final ProgressDialog progressDialog;
    private final Handler handler;
    private String text = "";
    private String filePath;
    private boolean append;

    public NumberExtractThread(ProgressDialog progressDialog, Handler handler, Context context) {
        this.progressDialog = progressDialog;
        this.handler = handler;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * A text file, or a saved task file holding "[n1, n2]". It is read instead of the text.
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * true adds to the current unfinished list (a reloaded task); false replaces it.
     */
    public void setAppend(boolean append) {
        this.append = append;
    }

    @Override
    public void run() {
        String content = filePath == null ? text : FileIOUtils.readFile2String(filePath);
        if (!append) DatabaseHelper.getDatabase().delete("temAddressUnFinish", null, null);
        List<String> numbers = DatabaseHelper.queryNumbers("temAddressUnFinish");
        int count = 0;
        Matcher matcher = PHONE.matcher(content == null ? "" : content);
        while (matcher.find()) {
            String number = matcher.group();
            if (!numbers.contains(number)) {
                numbers.add(number);
                ContentValues values = new ContentValues();
                values.put("number", number);
                DatabaseHelper.insert("temAddressUnFinish", values);
                count++;
            }
        }
        progressDialog.dismiss();
        handler.obtainMessage(21, count, 0).sendToTarget();
    }
}
