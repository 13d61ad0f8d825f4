/*
 * Base for the Robolectric tests. Before each test it puts the phone in touch mode, clears the two
 * Globals values, and starts a SamServer on a free port with the sample data. It then points
 * ApiHelper at that server through the questsam.api.url property, and after the test it stops the
 * servers. Since answers come over a real socket, the waiting helpers alternate main-looper idling
 * with short real sleeps and check a condition between rounds. Stored settings are read and
 * written through fresh SecureSettings objects on the test application.
 */
package com.dalveno.questsam;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.SamServer;

/** Starts the SAM stand-in for each test and drives the app as a user and Android would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Activation codes the sample data knows. ResetPasswordTest relies on the second user having a
     * single account, which labels the reset button and needs no pick.
     */
    static final String DANA = "QK4T-7WPM-2HXD-9RVA";       // Dana Quinn: both accounts locked, three groups
    static final String SAM_LEE = "MB3N-8CZL-5FTY-6GKE";    // Sam Lee: nothing locked, one group
    /**
     * The path is relative, so tests must run from the directory that holds stubs.
     */
    static final Path DATA = Paths.get("stubs/sam-data.txt");
    SamServer sam;
    /**
     * This is set only by usePlainServer, hence the null check in stopServers.
     */
    HttpServer plain;

    @Before
    public void startSam() throws Exception {
        // a phone starts in touch mode, where no view is focused before the user taps one
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // The Globals singleton is cleared after the server starts, so no test sees a tab or name
        // left by an earlier one.
        useSam(DATA);
        Globals.getInstance().setCurrentTab("");
        Globals.getInstance().setUserFullName("");
    }

    @After
    public void stopServers() {
        sam.stop();
        if (plain != null) plain.stop(0);
    }

    /** Restarts the stand-in on the given data, and points the app at it. */
    void useSam(Path data) throws Exception {
        if (sam != null) sam.stop();
        // Port 0 lets the system choose a free port, which sam.port() reports. The base has no
        // trailing slash, so paths such as /status append directly.
        sam = new SamServer(0, data);
        System.setProperty("questsam.api.url", "http://127.0.0.1:" + sam.port());
    }

    /** Points the app at a server that answers every call with the given text. */
    void usePlainServer(String text) throws Exception {
        // The server is bound to loopback on a free port, and the second 0 asks for the default
        // backlog. Every path gets status 200 and the same body.
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", exchange -> {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The header carries the byte length, not the character count, so multi-byte text is
            // sent whole.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        plain.start();
        System.setProperty("questsam.api.url", "http://127.0.0.1:" + plain.getAddress().getPort());
    }

    /** A copy of the default data with one text replaced. */
    Path dataWith(String from, String to) throws Exception {
        // Each call makes a new temporary file. replace changes every occurrence, and a from that
        // does not occur gives an unchanged copy.
        Path copy = Files.createTempFile("sam-data", ".txt");
        Files.writeString(copy, Files.readString(DATA).replace(from, to));
        return copy;
    }

    /** Idles the main looper, then gives network answers 20 ms to arrive. */
    static void idleBriefly() {
        // idle runs only the tasks already due, without moving the looper clock. The real sleep
        // then gives socket threads time to post.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Idles the main looper while network answers arrive, until the condition holds (5 s at most). */
    static void await(BooleanSupplier condition) {
        // 250 rounds of at least 20 ms make the 5 s limit. The condition is checked before idling,
        // so one that already holds returns at once.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) return;
            idleBriefly();
        }
        fail("timed out");
    }

    /** Idles the main looper for a second, for answers that show nothing. */
    static void settle() {
        // 50 rounds make about a second, for answers whose effect no condition can observe.
        for (int i = 0; i < 50; i++) idleBriefly();
    }

    /** Runs the main looper one task at a time until the condition holds (5 s at most), so later answers wait. */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One task runs between checks, so the loop can stop right after a request is sent and
        // before its answer is handled. When the queue is empty, the short sleep lets network
        // threads post.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); looper.runOneTask()) {
            // The test fails once 5 s of real time have passed.
            assertTrue(System.currentTimeMillis() < end);
            if (looper.isIdle()) Thread.sleep(5);
        }
    }

    /** A private field of one of the app's objects. */
    static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the runtime class itself, so a field declared in a
            // superclass is not found and an AssertionError results.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Switches to the tab at once, as a user's tap does. */
    static void leaveFor(MainTabBar main, int tab) {
        main.findViewById(tab).performClick();
        // The replace is applied at once instead of when the looper next runs, so the tab has
        // already changed when this returns.
        main.getFragmentManager().executePendingTransactions();
    }

    /** The next activity the app starts, once it has started one. */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        // The array carries the intent out of the lambda.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static String nextScreen() {
        // A class in the app's package has a short name such as ".Gate", and dropping the dot
        // gives "Gate".
        return nextStarted().getComponent().getShortClassName().replace(".", "");
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The result is empty when no dialog was shown or the latest one is dismissed, so
        // awaitMessage keeps polling instead of failing on null.
        return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
    }

    static void awaitMessage(String message) {
        await(() -> dialogMessage().equals(message));
    }

    static String sha256Hex(String text) throws NoSuchAlgorithmException {
        // Produces the same padded lowercase hex form as Gate.checkPin, so it compares directly
        // with field 6.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256")
                .digest(text.getBytes(StandardCharsets.UTF_8))));
    }

    static SecureSettings settings() {
        // A fresh object rereads the preferences each time. On a fresh install, this first read
        // creates the fields and a new app id.
        return new SecureSettings(RuntimeEnvironment.getApplication());
    }

    /** Changes one stored field, as another run of the app would have left it. */
    static void store(int field, String value) {
        // Going through SecureSettings leaves the other seven fields as stored.
        SecureSettings stored = settings();
        stored.values[field] = value;
        stored.saveValues(stored.joinValues(stored.values));
    }

    static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);   // Robolectric keeps the activity's focus apart
        field.setText(text);
    }

    /** Activates the app with the code on the Activate screen, as a user would. */
    static Activate activate(String code) {
        Activate activate = Robolectric.buildActivity(Activate.class).setup().get();
        await(() -> activate.serverOk);
        // Splitting on dashes gives one part per box. A shorter code leaves the later boxes empty,
        // which wrongOrMissingCodeIsRefused uses.
        String[] parts = code.split("-");
        int[] fields = {R.id.code0, R.id.code1, R.id.code2, R.id.code3};
        for (int i = 0; i < parts.length; i++) type(activate, fields[i], parts[i]);
        activate.findViewById(R.id.btnSend).performClick();
        return activate;
    }

    static void activated(String code, String firstName) {
        activate(code);
        // Returns only once the greeting shows, which ActivationTest checks comes after the grant
        // and session time are stored.
        awaitMessage("Welcome to Example App, " + firstName + "!");
    }

    /** Activates the app as the user and opens the main screen, on the unlock tab. */
    static MainTabBar openMain(String code, String firstName) {
        activated(code, firstName);
        // Globals' tab was cleared before the test, so the screen opens on the unlock tab.
        return Robolectric.buildActivity(MainTabBar.class).setup().get();
    }

    static Fragment shownTab(MainTabBar main) {
        // Gives whatever fragment sits in the container, or null before the first commit.
        return main.getFragmentManager().findFragmentById(R.id.container);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the reset tab once the unlock tab has shown the user, and waits for the account options. */
    static ResetPasswordFragment openResetTab(MainTabBar main) {
        await(() -> !Globals.getInstance().getUserFullName().isEmpty());
        main.findViewById(R.id.navigation_reset).performClick();
        // targetGroups is read directly, and an empty array means the account options have not
        // arrived yet.
        await(() -> shownTab(main) instanceof ResetPasswordFragment
                && ((ResetPasswordFragment) shownTab(main)).targetGroups.length > 0);
        return (ResetPasswordFragment) shownTab(main);
    }

    static AlertDialog openPicker(MainTabBar main) {
        main.findViewById(R.id.btnAppsToReset).performClick();
        // Idling lets the click's dialog show before it is fetched as the latest alert.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Ticks the items in the account picker and confirms them. */
    static void choose(MainTabBar main, int... items) {
        AlertDialog picker = openPicker(main);
        // Each click toggles its item, so naming an item already ticked unticks it.
        for (int item : items) shadowOf(picker.getListView()).performItemClick(item);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void typePasswords(MainTabBar main, String password) {
        type(main, R.id.password1, password);
        type(main, R.id.password2, password);
    }

    /** On the open reset tab: picks the accounts, if any, sends the reset and waits for the status tab. */
    static ResetStatusFragment resetThroughApp(MainTabBar main, String password, int... picks) {
        if (picks.length > 0) choose(main, picks);
        typePasswords(main, password);
        main.findViewById(R.id.btnReset).performClick();
        await(() -> {
            // Each round also moves the looper clock a second ahead, so delayed tab switches fire
            // without real waiting. await's own sleeps still let answers arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shownTab(main) instanceof ResetStatusFragment;
        });
        return (ResetStatusFragment) shownTab(main);
    }
}
