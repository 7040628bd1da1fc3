/*
 * Unit tests for the app's helper code: the Base64 and triple-DES codecs, constraint-layout
 * measuring and match-parent solving, and widget parenting. They also cover serialising a
 * singleton level, null-safe comparators, reader and close helpers, a few Kotlin interop types,
 * resource loading, the HTTP client's query building and the clipboard prompt threshold. Most
 * tests call one helper directly. The network test talks to a throwaway local server socket, and
 * the clipboard test drives the main screen.
 */
package com.Galmelio.Yilaidan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.Galmelio.Yilaidan.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.*;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import app.codec.Base64;
import app.codec.TripleDesCipher;
import app.compare.ComparableUtils;
import app.constraint.*;
import app.constraint.ConstraintWidget.DimensionBehaviour;
import app.function.TriFunction;
import app.helper.NetworkClient;
import app.helper.PrefsUtils;
import app.io.CloseableKt;
import app.io.ReaderKt;
import app.level.Level;
import app.reflect.ClassMappingKt;
import app.resources.ColorStateListResources;
import app.solver.LinearSolver;
import kotlin.jvm.JvmClassMappingKt;
import regex.MatchGroup;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void base64RoundTripsAndRejectsMalformedText() {
        // A fixed seed makes the random inputs repeatable. Lengths 0 to 39 cover every padding
        // case, and each result must match the JDK encoder exactly and decode back to the same
        // bytes.
        Random random = new Random(7);
        for (int n = 0; n < 40; n++) {
            byte[] raw = new byte[n];
            random.nextBytes(raw);
            String text = Base64.encode(raw);
            assertEquals(java.util.Base64.getEncoder().encodeToString(raw), text);
            assertArrayEquals(raw, Base64.decode(text));
        }
        // Spaces, tabs and line breaks anywhere in the input are expected to be skipped, so this
        // decodes to "ab".
        assertArrayEquals("ab".getBytes(), Base64.decode(" Y\r\nW\tI= "));
        // Each rejected input must decode to null: null itself, a length that is not a multiple of
        // four, a character outside the alphabet, a last group whose unused low bits are not zero,
        // and a non-ASCII character.
        for (String bad : new String[]{null, "YWI", "YW*=", "QR==", "QQé="}) {
            assertNull(bad, Base64.decode(bad));
        }
    }

    @Test
    public void tripleDesRoundTripsAndRejectsWrongKeys() {
        // The key is 24 characters, the length triple DES needs. A shorter key makes encrypt
        // return null.
        String key = "0123456789abcdefghijklmn", text = "拨号 13800138000";
        String secret = TripleDesCipher.encrypt(key, text);
        // encrypt must equal the Base64 of encryptBytes, so the string form is only an encoding of
        // the raw cipher output.
        assertEquals(Base64.encode(TripleDesCipher.encryptBytes(key, text.getBytes())), secret);
        assertEquals(text, TripleDesCipher.decrypt(key, secret));
        // A wrong key, or input that is not Base64, makes decrypt return null instead of throwing.
        assertNull(TripleDesCipher.decrypt("nmlkjihgfedcba9876543210", secret));
        assertNull(TripleDesCipher.encrypt("short", text));
        assertNull(TripleDesCipher.decrypt(key, "not base64"));
    }

    @Test
    public void prepareMeasureMeasuresChildrenThroughParentMeasurer() {
        List<ConstraintWidget> seen = new ArrayList<>();
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        // The anonymous subclass exposes the protected prepareMeasure and measureChild. Its
        // initializer checks that prepareMeasure is false while the box has no parent.
        var box = new ConstraintContainer() {
            { assertFalse(prepareMeasure()); }
            boolean measure() { return prepareMeasure(); }
            void measure(ConstraintWidget w) { measureChild(w, DimensionBehaviour.FIXED, 40, DimensionBehaviour.FIXED, 10); }
        };
        ConstraintWidget fixed = new ConstraintWidget(), stretched = new ConstraintWidget(), wrapped = new ConstraintWidget();
        fixed.setWidth(50);
        Arrays.fill(stretched.dimensionBehaviors, DimensionBehaviour.MATCH_CONSTRAINT);
        wrapped.dimensionBehaviors[0] = DimensionBehaviour.MATCH_CONSTRAINT;
        // prepareMeasure is expected to skip the Guideline and the widget stretched in both
        // directions, so only fixed and wrapped reach the measurer.
        for (ConstraintWidget w : new ConstraintWidget[]{fixed, stretched, new Guideline(), wrapped}) box.add(w);
        parent.addItem(box);
        ConstraintWidget late = new ConstraintWidget();
        // Measuring before the parent has a measurer throws NullPointerException. Running it as a
        // FutureTask on a daemon thread with a 5 s limit turns that into an ExecutionException and
        // keeps a hang from stalling the run.
        FutureTask<?> noMeasurer = new FutureTask<>(() -> box.measure(late), null);
        Thread t = new Thread(noMeasurer);
        t.setDaemon(true);
        t.start();
        ExecutionException failed = assertThrows(ExecutionException.class, () -> noMeasurer.get(5, TimeUnit.SECONDS));
        assertTrue(failed.getCause() instanceof NullPointerException);
        parent.setMeasurer((w, m) -> {
            seen.add(w);
            // Worked numbers: fixed has width 50 and comes back 51. wrapped, which is
            // match-constraint only horizontally, is expected to arrive as wrap-content and gets
            // 30. Every measured height is 20 and every baseline 15.
            m.measuredWidth = m.horizontalBehavior == DimensionBehaviour.WRAP_CONTENT ? 30 : m.horizontalDimension + 1;
            m.measuredHeight = 20;
            m.baseline = 15;
        });
        assertTrue(box.measure());
        assertEquals(Arrays.asList(fixed, wrapped), seen);
        assertEquals(51, fixed.getWidth());
        assertEquals(30, wrapped.getWidth());
        assertEquals(20, wrapped.getHeight());
        assertEquals(15, wrapped.baselineDistance);
        // Now that the measurer is set, measuring late with a fixed 40 gives 41.
        box.measure(late);
        assertEquals(41, late.getWidth());
    }

    @Test
    public void applyMatchParentFixesMatchParentEdges() throws Exception {
        // applyMatchParent is private and static, so the test reaches it by reflection and invokes
        // it with a null receiver.
        Method apply = MatchParentSolver.class.getDeclaredMethod("applyMatchParent",
                ConstraintWidgetContainer.class, LinearSolver.class, ConstraintWidget.class);
        apply.setAccessible(true);
        ConstraintWidgetContainer parent = new ConstraintWidgetContainer();
        parent.setWidth(400);
        parent.setHeight(300);
        // The parent is wrap-content vertically, so only the child's horizontal match-parent edges
        // get fixed.
        parent.dimensionBehaviors[1] = DimensionBehaviour.WRAP_CONTENT;
        ConstraintWidget child = new ConstraintWidget();
        Arrays.fill(child.dimensionBehaviors, DimensionBehaviour.MATCH_PARENT);
        child.left.margin = 10;
        child.right.margin = 20;
        // Worked numbers: the left edge sits at the 10 margin and the right edge at 400 - 20 =
        // 380, so the width is 380 - 10 = 370. Vertically nothing is resolved, which shows as -1
        // and a missing top variable.
        apply.invoke(null, parent, new LinearSolver(), child);
        assertEquals(10, child.left.solverVariable.value);
        assertEquals(380, child.right.solverVariable.value);
        assertEquals(10, child.x);
        assertEquals(370, child.getWidth());
        assertEquals(2, child.horizontalResolution);
        assertEquals(-1, child.verticalResolution);
        assertNull(child.top.solverVariable);
    }

    @Test
    public void addItemMovesWidgetToNewParent() {
        WidgetContainer first = new WidgetContainer(), second = new WidgetContainer();
        ConstraintWidget widget = new ConstraintWidget();
        // Adding the widget to a second container must remove it from the first, so a widget never
        // sits in two item lists.
        first.addItem(widget);
        second.addItem(widget);
        assertTrue(first.getItems().isEmpty());
        assertEquals(Collections.singletonList(widget), second.getItems());
        assertSame(second, widget.getParent());
    }

    @Test
    public void levelDefaultDeserialisesAsSameObject() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The round trip must return the very Level.Default instance, so identity checks on it
        // still hold after deserialising.
        new ObjectOutputStream(bytes).writeObject(Level.Default);
        Object back = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertSame(Level.Default, back);
        assertEquals(0, Level.Default.level());
    }

    @Test
    public void comparatorsOrderNullsFirstAndReverse() {
        // Null sorts before any value, and two nulls compare equal. Non-null values use their
        // natural order.
        assertEquals(-1, ComparableUtils.compareNullsFirst(null, "a"));
        assertEquals(1, ComparableUtils.compareNullsFirst("a", null));
        assertEquals(0, ComparableUtils.<String>compareNullsFirst(null, null));
        assertTrue(ComparableUtils.compareNullsFirst("a", "b") < 0);
        Comparator<Integer> natural = ComparableUtils.naturalOrder();
        List<Integer> list = new ArrayList<>(Arrays.asList(2, 3, 1));
        list.sort(natural);
        assertEquals(Arrays.asList(1, 2, 3), list);
        list.sort(natural.reversed());
        assertEquals(Arrays.asList(3, 2, 1), list);
        // Reversing the natural order twice must return the same comparator object.
        assertSame(natural, natural.reversed().reversed());
    }

    @Test
    public void readerAndCloseableHelpers() throws Exception {
        String text = "号码\n13800138000";
        assertEquals(text, ReaderKt.readText(new StringReader(text)));
        StringWriter out = new StringWriter();
        // copyTo with a 3-char buffer must copy the whole 14-char text over several reads and
        // return the number of chars copied.
        assertEquals(text.length(), ReaderKt.copyTo(new StringReader(text), out, 3));
        assertEquals(text, out.toString());
        IOException closeError = new IOException("close");
        boolean[] closed = {false};
        // With no pending cause, the close simply runs.
        CloseableKt.closeFinally(() -> closed[0] = true, null);
        assertTrue(closed[0]);
        Exception cause = new Exception("cause");
        // With a pending cause, an exception thrown by close is attached to that cause as
        // suppressed instead of replacing it. A null closeable does nothing.
        CloseableKt.closeFinally(() -> { throw closeError; }, cause);
        assertSame(closeError, cause.getSuppressed()[0]);
        CloseableKt.closeFinally(null, cause);
    }

    @Test
    public void reflectFunctionAndRegexTypes() {
        // The Kotlin class for primitive int maps to the boxed Integer, while a reference type
        // maps to itself.
        assertEquals(Integer.class, ClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(String.class, ClassMappingKt.getJavaObjectType(JvmClassMappingKt.getKotlinClass(String.class)));
        TriFunction<Integer, Integer, Integer> sum = (a, b) -> a + b;
        assertEquals(5, (int) sum.invoke(2, 3));
        MatchGroup group = new MatchGroup("138", new kotlin.ranges.IntRange(0, 2));
        // A copy of a MatchGroup with the same fields must be equal to the original.
        assertEquals(group, group.copy("138", new kotlin.ranges.IntRange(0, 2)));
    }

    @Test
    public void colorStateListResourcesLoadById() {
        Context context = TestSupport.app();
        // Colour state lists are loaded by resource ID and checked by their default colour.
        assertEquals(Color.parseColor("#757575"),
                ColorStateListResources.loadColorStateList(context, R.color.tab_text).getDefaultColor());
        assertEquals(Color.parseColor("#1E88E5"),
                ColorStateListResources.loadColorStateList(context, R.color.blue).getDefaultColor());
        Drawable plus = ColorStateListResources.loadDrawable(context, R.drawable.plus);
        // The plus drawable is expected to be 24 dp wide, so its width in pixels is 24 times the
        // density, allowing 1 px for rounding.
        assertEquals(24 * context.getResources().getDisplayMetrics().density, plus.getIntrinsicWidth(), 1);
    }

    @Test
    public void networkClientAppendsParametersToQuery() throws Exception {
        // Binds a server socket to an OS-chosen port on loopback with a backlog of one. The 10 s
        // accept timeout keeps a missing request from hanging the test.
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/sns/userinfo";
            HashMap<String, String> params = new HashMap<>();
            params.put("openid", "o1");
            params.put("access_token", "t1");
            NetworkClient.HttpCallback ignore = new NetworkClient.HttpCallback() {
                public void onFailure(okhttp3.Call call, IOException e) { }
                public void onResponse(okhttp3.Call call, okhttp3.Response response) { response.close(); }
            };
            NetworkClient.getInstance().get(url, params, ignore);
            String line = requestLine(server);
            // HashMap order is not fixed, so either parameter order is accepted. Each pair is
            // expected to be followed by '&', including the last.
            assertTrue(line, line.matches("GET /sns/userinfo\\?(openid=o1&access_token=t1&|access_token=t1&openid=o1&) HTTP/1.1"));
            // With no parameters the URL is expected to go out without any '?'.
            NetworkClient.getInstance().get(url, new HashMap<>(), ignore);
            assertEquals("GET /sns/userinfo HTTP/1.1", requestLine(server));
        }
    }

    /**
     * Accepts one connection and reads the HTTP request line. It then replies with an empty 200
     * response and Connection: close, so the client's call completes and the socket can be closed.
     */
    private static String requestLine(ServerSocket server) throws IOException {
        try (Socket socket = server.accept()) {
            String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
            return line;
        }
    }

    @Test
    public void clipboardPromptsOnlyFromThreeValidNumbers() {
        TestSupport.saveUser("13800000000", 30);
        MainActivity main = TestSupport.startMain("13800000000").get();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Worked example: of these four, only 13911112222 and 15011112222 count, because one
        // starts with 12 and one has ten digits. Two valid numbers raise no prompt, and nothing is
        // stored under sp_clip.
        String two = "13911112222 12911112222 1391111222 15011112222";
        focusWithClip(main, two);
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", PrefsUtils.getPreferences().getString("sp_clip", ""));
        // Two more valid numbers make four. The prompt shows the first three followed by "...",
        // and the whole clip is saved under sp_clip.
        String three = two + " 18611112222 17711112222";
        focusWithClip(main, three);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现有可用电话", shadowOf(prompt).getTitle());
        assertEquals("13911112222\n15011112222\n18611112222\n...", shadowOf(prompt).getMessage());
        assertEquals(three, PrefsUtils.getPreferences().getString("sp_clip", ""));
        prompt.dismiss();
        // The same clip after dismissing must raise no new dialog because it matches the text
        // saved in sp_clip.
        focusWithClip(main, three);
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Puts the text on the clipboard, then simulates the window gaining focus, which is when the
     * main screen checks the clipboard. The idle runs any dialog work that was posted.
     */
    private static void focusWithClip(MainActivity main, String text) {
        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
        main.onWindowFocusChanged(true);
        TestSupport.idle();
    }
}
