/*
 * Gives static access to the app's UserConfig preference file through the application context.
 * getEditor returns a fresh editor on each call.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.Galmelio.Yilaidan.Application.MyApplication;

public class PrefsUtils {
    public static SharedPreferences getPreferences() {
        // MyApplication.appContext must be set before the first call. Each getEditor call needs
        // its own apply or commit.
        return MyApplication.appContext.getSharedPreferences("UserConfig", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }
}
