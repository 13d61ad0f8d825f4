package com.dalveno.questsam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.SamServer;

/**
 * Starts the app as Android would, against the SAM stand-in: not a test (surefire does not pick
 * it up), run by the README's start command. It prints each screen reached and saves the last
 * one as target/last-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // as a phone starts
        SamServer sam = new SamServer(0, Paths.get(System.getProperty("sam.data", "stubs/sam-data.txt")));
        System.setProperty("questsam.api.url", "http://127.0.0.1:" + sam.port());
        Activity screen = Robolectric.buildActivity(AppUpgrade.class).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (long quiet = 0; quiet < 3000; quiet += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
                quiet = 0;
            }
            Thread.sleep(50);
        }
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/last-screen.png");
        sam.stop();
    }
}
