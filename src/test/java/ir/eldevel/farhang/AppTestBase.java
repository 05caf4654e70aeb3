/*
 * Gives each test class one ShopServer for its run and points Constant.WEB_URL at it before each
 * test. It also offers helpers that drive Robolectric's paused main looper while real network
 * threads finish. Tests build an activity, then use waitFor, nextStarted or texts to see what the
 * app showed or started.
 */
package ir.eldevel.farhang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ir.eldevel.farhang.data.Constant;
import ir.eldevel.farhang.server.ShopServer;

/** Starts the server stand-in, points the app at it and lets the app's requests finish. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by all tests of one class: started once before them and stopped after them.
     */
    protected static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        // Reset before each test, because tests may point WEB_URL at other ports, as the failure
        // tests in ActivityCategoryDetailsTest do.
        Constant.WEB_URL = server.url();
    }

    /** Runs the main looper, delayed tasks included, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is in wall time, not looper time: 10 s of real waiting, however far the
        // fake clock has moved.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // idleFor advances the fake clock by 200 ms and runs posted and delayed tasks. The
            // real sleep then lets background network threads progress between rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The address of a server whose every answer is an empty gzip body, so each request fails
     * with an EOFException that carries no message.
     */
    public static String messagelessFailureUrl() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back below to build the URL.
        ServerSocket socket = new ServerSocket(0);
        Thread answer = new Thread(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    // Shutting down the output ends the response. Reading the request to its end
                    // then waits for the client to close before the next accept.
                    client.shutdownOutput();
                    client.getInputStream().readAllBytes();
                } catch (Exception e) {
                    // Any socket error ends the thread, and with it the responder.
                    return;
                }
            }
        });
        // A daemon thread, so this endless loop does not keep the test JVM alive.
        answer.setDaemon(true);
        answer.start();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** Waits for the activity to start another screen and returns its intent. */
    public static Intent nextStarted(Activity activity) {
        // A one-element array, because the lambda can only capture effectively final locals.
        // getNextStartedActivity consumes the intent, so it must be kept from the same call that
        // saw it.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts of the visible TextViews (buttons and fields included) under a view. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not visible drops its whole subtree, so the result follows what the
        // screen shows, in depth-first order.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
