/*
 * Walks the app's start path once. It builds the splash screen, waits for the screen that splash
 * launches, builds that screen from the same intent, and prints each screen's visible texts.
 */
package ir.eldevel.farhang;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import ir.eldevel.farhang.activity.SplashActivity;

/**
 * The start: runs the launcher activity against the server stand-in and prints the screen it
 * reaches. Run with: mvn -B test -Dtest=LaunchExample
 */
public class LaunchExample extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash: " + texts(splash.getWindow().getDecorView()));
        Intent next = nextStarted(splash);
        // The class comes from the started intent, so the run follows whichever screen the splash
        // chose.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        waitFor(() -> true);
        System.out.println("Reached " + screen.getClass().getSimpleName() + ": "
                + texts(screen.getWindow().getDecorView()));
    }
}
