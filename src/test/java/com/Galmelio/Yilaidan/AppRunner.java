/*
 * Boots the launcher activity under Robolectric with native graphics on a 360x640dp xhdpi screen,
 * then replays the steps given in the steps system property. launch drives the whole run: it
 * resolves the launcher class, runs each step with settle after it so that posted work finishes,
 * and then saves a screenshot and prints the view tree. dialog() is looked up again at every use,
 * because a click may open or close a dialog. main lets the class run through JUnitCore outside
 * Maven and turns the result into an exit code of 0 or 1.
 */
package com.Galmelio.Yilaidan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as a phone would, from its launcher activity on a fresh install, outside the
 * normal test run (the name does not match surefire's *Test pattern):
 *   mvn -q test -Dtest=AppRunner [-Dsteps=click:leftButton,shot:name]
 * Prints the visible view tree of the screen and of a dialog on top of it, and writes
 * target/screens/launch.png (and one PNG per shot:NAME step).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppRunner.class);
        // Each failure's stack trace goes to stderr, so a script sees the cause and the exit
        // status together.
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Asks the package manager for the launcher intent instead of naming a class, so the run
        // follows whichever activity the manifest marks as the launcher. With no launcher this is
        // null, and the next line throws NullPointerException.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size before save draws it.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        System.out.println("[run] started " + cls.getName());

        // With no steps given, "".split(",") yields one empty string; it is skipped below, so only
        // the launch shot is written.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            // Limit 2 keeps any later colons in the argument. A step with no colon leaves kv with
            // one element, so reading kv[1] throws ArrayIndexOutOfBoundsException.
            String[] kv = step.split(":", 2);
            if (kv[0].equals("click")) {
                // getIdentifier returns 0 when no id resource has that name.
                int id = ctx.getResources().getIdentifier(kv[1], "id", ctx.getPackageName());
                // A showing dialog covers the screen, so its window is searched first; the
                // activity's views are searched only when no dialog is showing.
                View root = dialog() != null ? dialog().getWindow().getDecorView() : activity.getWindow().getDecorView();
                View v = root.findViewById(id);
                if (v == null) throw new IllegalArgumentException("no view with id " + kv[1]);
                v.performClick();
            } else if (kv[0].equals("shot")) {
                System.out.println("[run] wrote " + save(activity, kv[1]));
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            // Settling after every step lets the work a click posted run before the next step
            // looks up views or draws.
            settle();
        }
        System.out.println("[run] wrote " + save(activity, "launch").getAbsolutePath());
        dump(activity.getWindow().getDecorView(), "");
        if (dialog() != null) {
            System.out.println("[run] dialog:");
            dump(dialog().getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Takes the most recently created dialog only while it is still showing, so a dismissed dialog
     * counts as none.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Work that other threads post during each 30 ms sleep is run by the next idle. The final idle
     * drains whatever the last sleep let in, after about 300 ms of real time in all.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen, and a showing dialog centred on it, into target/screens/NAME.png. */
    private static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws IllegalArgumentException for a zero width or height, so the decor
        // view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog() != null) {
            View d = dialog().getWindow().getDecorView();
            // Centres the dialog over the screen already drawn. For example, a 720 px wide screen
            // and a 600 px wide dialog give an x offset of (720 - 600) / 2 = 60.
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File dir = new File("target/screens");
        // The result of mkdirs is ignored: an existing directory is fine, and a failure surfaces
        // as the FileOutputStream exception.
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException for an id that has no
            // resource entry; such a view prints without an id.
            try { id = " #" + v.getResources().getResourceEntryName(v.getId()); } catch (RuntimeException ignored) { }
        }
        // Every TextView subclass, including Button and EditText, prints its text in quotes.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("[run] " + indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
