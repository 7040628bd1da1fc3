// Stand-in for the Bmob cloud SDK: a local store, one JSON file of rows per table (bean class name) in the folder named by the system property "bmob.dir" (default <files dir>/bmob).
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Bmob {
    static final Gson GSON = new Gson();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static File dir;

    interface Work<R> { R run() throws Exception; }

    interface Done<R> { void done(R result, BmobException e); }

    /**
     * Here appKey is ignored and no cloud app is contacted, unlike Bmob, which binds the client to
     * that app's backend.
     */
    public static void initialize(Context context, String appKey) {
        dir = new File(System.getProperty("bmob.dir", new File(context.getFilesDir(), "bmob").getPath()));
    }

    /**
     * Answers the device's own clock, where Bmob asks its server.
     */
    public static void getServerTime(QueryListener<Long> listener) {
        call(() -> System.currentTimeMillis() / 1000, listener::done);
    }

    /** Runs the work now (one at a time) and answers the listener on the main thread, as the SDK does. */
    static <R> void call(Work<R> work, Done<R> done) {
        R result = null;
        BmobException error = null;
        synchronized (Bmob.class) {
            try {
                result = work.run();
            } catch (BmobException e) {
                error = e;
            } catch (Exception e) {
                error = new BmobException(e.toString());
            }
        }
        R r = result;
        BmobException err = error;
        MAIN.post(() -> done.done(r, err));
    }

    static JsonArray read(String table) throws IOException {
        File file = new File(dir, table + ".json");
        if (!file.exists()) return new JsonArray();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonArray();
        }
    }

    static void write(String table, JsonArray rows) throws IOException {
        dir.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, table + ".json")), StandardCharsets.UTF_8)) {
            GSON.toJson(rows, writer);
        }
    }
}
